/*
 * Passes the whole id string to the book service in one call and returns whatever comes back,
 * typed as Object.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.http.BookService;

/**
 * 按ID从书城取书籍信息 (多个ID以":::"分隔); 结果为 List&lt;Book&gt;
 */
public class BookListByIdsTask extends BaseRoboAsyncTask<Object>
{
    @Inject
    BookService bookService;

    /**
     * Not split or checked here; the string goes to getBooksByIds unchanged.
     */
    private final String bookIds;

    public BookListByIdsTask(Context context, String bookIds)
    {
        super(context);
        this.bookIds = bookIds;
    }

    @Override
    public Object call() throws Exception
    {
        return bookService.getBooksByIds(bookIds);
    }
}
