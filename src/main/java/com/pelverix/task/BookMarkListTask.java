/*
 * Queries the bookmark table through ORMLite for one book's bookmarks, sorted by last modify time,
 * without a progress dialog.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.j256.ormlite.dao.Dao;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.db.DBHelper;
import com.pelverix.model.Bookmark;

import java.util.List;

/**
 * 一本书的书签 (已删除的除外), 新加的在前
 */
public class BookMarkListTask extends BaseRoboAsyncTask<List<Bookmark>>
{
    @Inject
    DBHelper dbHelper;

    private final String bookId;

    public BookMarkListTask(Context context, String bookId)
    {
        super(context);
        this.bookId = bookId;
    }

    @Override
    protected boolean isShowProgress()
    {
        return false;
    }

    @Override
    public List<Bookmark> call() throws Exception
    {
        Dao<Bookmark, String> dao = dbHelper.getDao(Bookmark.class);
        // The where clause ANDs the book id match with an exclusion of rows whose opState is 2.
        // Passing false to orderBy sorts lastModifyTime descending.
        return dao.queryBuilder().orderBy("lastModifyTime", false).where()
                .eq("bookId", bookId).and().ne("opState", 2).query();
    }
}
