/*
 * Stores one reading record per book ID through ORMLite and answers ordered queries on the
 * lastReadTime column.
 */
package com.pelverix.db;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.j256.ormlite.dao.Dao;
import com.pelverix.core.ReadRecord;

import java.util.List;

/**
 * 阅读进度 (每本书一行)
 */
@Singleton
public class ReadRecordDao
{
    @Inject
    DBHelper dbHelper;

    private Dao<ReadRecord, String> getDao() throws Exception
    {
        return dbHelper.getDao(ReadRecord.class);
    }

    /** 按阅读时间从早到晚 */
    public List<ReadRecord> getAllReadRecords() throws Exception
    {
        return getDao().queryBuilder().orderBy("lastReadTime", true).query();
    }

    /** 最近读的一条, 形如 "阅读时间,bookId"; 没有记录时为 "" */
    public String getLastReadRecord() throws Exception
    {
        // Sorting descending and taking the first row gives the most recently read book.
        ReadRecord r = getDao().queryBuilder().orderBy("lastReadTime", false).queryForFirst();
        return r == null ? "" : r.getLastReadTime() + "," + r.getBookId();
    }

    public ReadRecord getReadRecord(String bookId) throws Exception
    {
        return getDao().queryForId(bookId);
    }

    public void saveReadRecord(ReadRecord record) throws Exception
    {
        // Replaces the stored record when one exists for the same key, else inserts it.
        getDao().createOrUpdate(record);
    }

    public void deleteAll() throws Exception
    {
        // A delete builder with no where clause removes every row in the table.
        getDao().deleteBuilder().delete();
    }
}
