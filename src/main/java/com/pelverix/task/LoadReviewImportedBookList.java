/*
 * Background task that returns the book DAO's review-imported map unchanged. It extends the raw
 * base task type, so call's result is a plain Object.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.db.BookDao;

import java.util.Map;

public class LoadReviewImportedBookList extends BaseRoboAsyncTask
{
    @Inject
    BookDao bookDao;

    @Override
    public Object call() throws Exception
    {
        return loadReviewImportedBooks();
    }

    public LoadReviewImportedBookList(Context context)
    {
        super(context);
    }

    protected Map<String, String> loadReviewImportedBooks() throws Exception
    {
        return bookDao.getReviewImportedBookMap();
    }
}
