/*
 * Appends recharge and reward records to their table through ORMLite; saveRecord uses create, so
 * every call inserts a new row.
 */
package com.pelverix.db;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.j256.ormlite.dao.Dao;
import com.pelverix.model.RechargeRecord;

/**
 * 金币充值与奖励记录
 */
@Singleton
public class RechargeRecordDao
{
    @Inject
    DBHelper dbHelper;

    public void saveRecord(RechargeRecord record) throws Exception
    {
        Dao<RechargeRecord, Integer> dao = dbHelper.getDao(RechargeRecord.class);
        dao.create(record);
    }
}
