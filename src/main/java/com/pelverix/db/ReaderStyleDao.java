/*
 * Loads and saves the single reader style row, kept under ReaderStyle.ID, through the injected
 * DBHelper's ORMLite Dao.
 */
package com.pelverix.db;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.j256.ormlite.dao.Dao;
import com.pelverix.core.ReaderStyle;

/**
 * 阅读版式 (一行)
 */
@Singleton
public class ReaderStyleDao
{
    @Inject
    DBHelper dbHelper;

    private Dao<ReaderStyle, Integer> getDao() throws Exception
    {
        return dbHelper.getDao(ReaderStyle.class);
    }

    /** 没有保存过时为默认版式 */
    public ReaderStyle getReaderStyle() throws Exception
    {
        ReaderStyle style = getDao().queryForId(ReaderStyle.ID);
        // The default style made here is not stored until it is passed to saveReaderStyle.
        return style == null ? new ReaderStyle() : style;
    }

    public void saveReaderStyle(ReaderStyle style) throws Exception
    {
        getDao().createOrUpdate(style);
    }
}
