/*
 * Fetches a category's tags from the book service in the background and returns them as an untyped
 * Object.
 */
package com.pelverix.task;

import android.content.Context;
import android.os.Handler;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.http.BookService;

/**
 * 分类下书籍的标签 (List&lt;BookTag&gt;), loaded beside the category's books without a dialog.
 */
public class BookTagListLoadTask extends BaseRoboAsyncTask
{
    @Inject
    BookService bookService;

    /**
     * Kept as a string and sent to getTags unchanged.
     */
    private final String categoryId;

    public BookTagListLoadTask(Context context, Handler handler, String categoryId)
    {
        // Unlike the other list tasks here, this one hands a Handler to the base task constructor.
        super(context, handler);
        this.categoryId = categoryId;
    }

    @Override
    public Object call() throws Exception
    {
        return bookService.getTags(categoryId);
    }

    @Override
    protected boolean isShowProgress()
    {
        return false;
    }
}
