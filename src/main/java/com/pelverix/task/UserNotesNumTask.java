/*
 * Background task whose result is the map of sample books from
 * PageInfoPositionRecordDao.getSampleBooks; call delegates straight to queryNotesNum, so any DAO
 * exception propagates out of call.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.db.PageInfoPositionRecordDao;

import java.util.Map;

public class UserNotesNumTask extends BaseRoboAsyncTask {

    @Inject
    PageInfoPositionRecordDao pageInfoPositionRecordDao;

    @Override
    public Object call() throws Exception {
        return queryNotesNum();
    }

    public UserNotesNumTask(Context context) {
        super(context);
    }

    public Map<String, PageInfoPositionRecordDao.TempSampleBook> queryNotesNum() throws Exception
    {
        return pageInfoPositionRecordDao.getSampleBooks();
    }
}
