/*
 * Loads and saves each user's progress sync time by user ID through ORMLite, filling in a blank
 * record for unknown users.
 */
package com.pelverix.db;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.j256.ormlite.dao.Dao;
import com.pelverix.model.ProgressSyncDate;

/**
 * 各用户上次同步阅读进度的时间
 */
@Singleton
public class ProgressSyncDateDao
{
    @Inject
    DBHelper dbHelper;

    private Dao<ProgressSyncDate, String> getDao() throws Exception
    {
        return dbHelper.getDao(ProgressSyncDate.class);
    }

    /** 从未同步过的用户得到 ProgressSyncDate.NEVER, 不会为 null */
    public ProgressSyncDate getSyncDate(String userId) throws Exception
    {
        ProgressSyncDate date = getDao().queryForId(userId);
        if (date == null)
        {
            // The new record is only returned, not stored; it reaches the table only when passed
            // to saveSyncDate.
            date = new ProgressSyncDate();
            date.setUserId(userId);
        }
        return date;
    }

    public void saveSyncDate(ProgressSyncDate date) throws Exception
    {
        getDao().createOrUpdate(date);
    }
}
