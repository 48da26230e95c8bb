/*
 * Reads all position records stored for one book from PageInfoPositionRecordDao, without a
 * progress indicator. The bookId is passed through unchanged.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.db.PageInfoPositionRecordDao;
import com.pelverix.model.PageInfoPositionRecord;

import java.util.List;

/**
 * 一本书的笔记
 */
public class PageInfoPositionRecordLoadTask extends BaseRoboAsyncTask<List<PageInfoPositionRecord>>
{
    @Inject
    PageInfoPositionRecordDao recordDao;

    /**
     * The key for the DAO lookup, fixed at construction.
     */
    private final String bookId;

    public PageInfoPositionRecordLoadTask(Context context, String bookId)
    {
        super(context);
        this.bookId = bookId;
    }

    @Override
    protected boolean isShowProgress()
    {
        return false;
    }

    @Override
    public List<PageInfoPositionRecord> call() throws Exception
    {
        return recordDao.getRecordsByBookId(bookId);
    }
}
