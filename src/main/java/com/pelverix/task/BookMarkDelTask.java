/*
 * Deletes one bookmark row by its uuid primary key through the ORMLite DAO and reports whether a
 * row was removed.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.j256.ormlite.dao.Dao;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.db.DBHelper;
import com.pelverix.model.Bookmark;

/**
 * 删除一个书签
 */
public class BookMarkDelTask extends BaseRoboAsyncTask<Boolean>
{
    @Inject
    DBHelper dbHelper;

    private final String uuid;

    public BookMarkDelTask(Context context, String uuid)
    {
        super(context);
        this.uuid = uuid;
    }

    @Override
    public Boolean call() throws Exception
    {
        Dao<Bookmark, String> dao = dbHelper.getDao(Bookmark.class);
        // deleteById returns the count of rows deleted, so an unknown uuid yields false rather
        // than an error.
        return dao.deleteById(uuid) > 0;
    }
}
