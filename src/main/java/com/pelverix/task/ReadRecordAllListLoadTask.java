/*
 * Loads every read record from the database and indexes each one by book id in a static map shared
 * by all instances. The static lookups read only that map, so they find nothing until
 * loadReadRecords has run.
 */
package com.pelverix.task;

import android.content.Context;

import com.core.sdk.utils.StringUtil;
import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.core.ReadRecord;
import com.pelverix.db.ReadRecordDao;
import com.pelverix.util.ShareRefrenceUtil;

import java.util.HashMap;
import java.util.List;

public class ReadRecordAllListLoadTask extends BaseRoboAsyncTask<List<ReadRecord>>
{

	@Inject
	ReadRecordDao readRecordDao;

	/**
	 * Nothing here clears this map; a later record with the same book id replaces the earlier one.
	 */
	private static HashMap<String, ReadRecord> recordCache = new HashMap<>();

	public ReadRecordAllListLoadTask(Context context)
	{
		super(context);
	}

	public static HashMap<String, ReadRecord> getRecordCache()
	{
		return recordCache;
	}

	public static ReadRecord getRecord(String bookId)
	{
		return recordCache.get(bookId);
	}

	public static int getRecordProgress(String bookId)
	{
		ReadRecord record = getRecord(bookId);
		// A book with no cached record reports chapter 1.
		return record == null ? 1 : record.getChapter();
	}

	public List<ReadRecord> loadReadRecords() throws Exception
	{
		List<ReadRecord> list = readRecordDao.getAllReadRecords();
		if (list != null && list.size() > 0)
		{
			for (ReadRecord record : list)
			{
				recordCache.put(record.getBookId(), record);
			}
			// The last-read book id is set only when none is stored yet, and then it takes the
			// final record in the DAO's list order.
			if (StringUtil.isEmpty(ShareRefrenceUtil.getLastReadBookId()))
			{
				ShareRefrenceUtil.setLastReadBookId(list.get(list.size() - 1).getBookId());
			}
		}
		return list;
	}

	@Override
	public List<ReadRecord> call() throws Exception
	{
		return loadReadRecords();
	}

}
