/*
 * Returns the id of the last-read book. The id is the second comma-separated field of the record
 * returned by the read-record DAO. Retries are turned off.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.db.BookDao;
import com.pelverix.db.ReadRecordDao;

public class LoadLastReadBookTask extends BaseRoboAsyncTask
{
    @Inject
    ReadRecordDao readRecordDao;
    @Inject
    BookDao bookDao;

    public LoadLastReadBookTask(Context context)
    {
        super(context);
    }

    @Override
    public Object call() throws Exception
    {
        return loadLastReadBookId();
    }

    public String loadLastReadBookId() throws Exception
    {
        String result = readRecordDao.getLastReadRecord();
        // A null or blank record gives "" rather than null.
        if (result == null || result.trim().length() == 0)
        {
            return "";
        }
        // Splits on commas and returns the second field. For example, "a,123,b" gives "123".
        String[] fields = result.split(",");
        return fields[1];
    }

    @Override
    protected int getRetryCount()
    {
        // Zero tells the base task to make no further attempts after a failure.
        return 0;
    }
}
