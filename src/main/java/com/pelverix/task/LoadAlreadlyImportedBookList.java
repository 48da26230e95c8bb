/*
 * Background task that returns the book DAO's imported-book map unchanged, typed as Map<String,
 * String> through the base task's type parameter. No filtering or caching happens here.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.db.BookDao;

import java.util.Map;

public class LoadAlreadlyImportedBookList extends BaseRoboAsyncTask<Map<String, String>>
{
    @Inject
    BookDao bookDao;

    @Override
    public Map<String, String> call() throws Exception
    {
        return loadImportedBooks();
    }

    public LoadAlreadlyImportedBookList(Context context)
    {
        super(context);
    }

    protected Map<String, String> loadImportedBooks() throws Exception
    {
        return bookDao.getImportedBookMap();
    }
}
