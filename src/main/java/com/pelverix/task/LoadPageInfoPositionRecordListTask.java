/*
 * Loads one book's note records through the record DAO without a dialog and returns the DAO's list
 * untyped.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.db.PageInfoPositionRecordDao;

/**
 * 一本书的笔记和划线 (List&lt;PageInfoPositionRecord&gt;, 不含已删除的)
 */
public class LoadPageInfoPositionRecordListTask extends BaseRoboAsyncTask<Object> {

    @Inject
    PageInfoPositionRecordDao recordDao;

    private final String bookId;

    public LoadPageInfoPositionRecordListTask(Context context, String bookId) {
        super(context);
        this.bookId = bookId;
    }

    @Override
    public Object call() throws Exception {
        // No filtering happens here; getRecordsByBookId decides which records come back.
        return recordDao.getRecordsByBookId(bookId);
    }

    @Override
    protected boolean isShowProgress() {
        return false;
    }
}
