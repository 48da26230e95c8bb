/*
 * Loads the single OtherConfig row, stored under the fixed key OtherConfig.ID, through the
 * injected DBHelper's ORMLite Dao.
 */
package com.pelverix.db;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.j256.ormlite.dao.Dao;
import com.pelverix.model.OtherConfig;

/**
 * 其它配置 (一行)
 */
@Singleton
public class OtherConfigDao
{
    @Inject
    DBHelper dbHelper;

    /** 没有保存过时为 null */
    public OtherConfig getOtherConfig() throws Exception
    {
        Dao<OtherConfig, Integer> dao = dbHelper.getDao(OtherConfig.class);
        return dao.queryForId(OtherConfig.ID);
    }
}
