/*
 * Reads every shelf group row through the injected DBHelper's ORMLite Dao and returns them in one
 * list.
 */
package com.pelverix.db;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.j256.ormlite.dao.Dao;
import com.pelverix.model.BookGroup;

import java.util.List;

/**
 * 书架分组
 */
@Singleton
public class BookGroupDao
{
    @Inject
    DBHelper dbHelper;

    public List<BookGroup> getAllGroups() throws Exception
    {
        Dao<BookGroup, Integer> dao = dbHelper.getDao(BookGroup.class);
        return dao.queryForAll();
    }
}
