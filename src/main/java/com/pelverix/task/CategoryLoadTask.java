/*
 * Fetches the category list from the book service in the background and returns it untyped, so
 * callers must cast it.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.http.BookService;

/**
 * 书籍分类列表 (List&lt;Category&gt;); the callers show their own progress.
 */
public class CategoryLoadTask extends BaseRoboAsyncTask
{
    @Inject
    BookService bookService;

    public CategoryLoadTask(Context context)
    {
        super(context);
    }

    @Override
    public Object call() throws Exception
    {
        return bookService.getCategoryList();
    }

    @Override
    protected boolean isShowProgress()
    {
        // The task itself shows no dialog.
        return false;
    }
}
