/*
 * Saves cloud reading progress rows keyed by sid and lists one user's rows by the userId column.
 */
package com.pelverix.db;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.j256.ormlite.dao.Dao;
import com.pelverix.model.UpdateProgressParam;

import java.util.List;

/**
 * 云端阅读进度 (按 sid = bookid + userId 保存)
 */
@Singleton
public class UpdateProgressParamDao
{
    @Inject
    DBHelper dbHelper;

    private Dao<UpdateProgressParam, String> getDao() throws Exception
    {
        return dbHelper.getDao(UpdateProgressParam.class);
    }

    public void saveParam(UpdateProgressParam param) throws Exception
    {
        // Saving again for the same sid overwrites the earlier row.
        getDao().createOrUpdate(param);
    }

    public List<UpdateProgressParam> getParamsByUserId(String userId) throws Exception
    {
        // Returns an empty list when the user has no rows.
        return getDao().queryForEq("userId", userId);
    }
}
