/*
 * Loads the saved reader style through ReaderStyleDao, without a progress indicator. The DAO call
 * alone decides the result.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.core.ReaderStyle;
import com.pelverix.db.ReaderStyleDao;

/**
 * 读出保存的阅读版式 (没有时为默认版式)
 */
public class ReadStyleLoadTask extends BaseRoboAsyncTask<ReaderStyle> {

    @Inject
    ReaderStyleDao readerStyleDao;

    public ReadStyleLoadTask(Context context) {
        super(context);
    }

    @Override
    public ReaderStyle call() throws Exception {
        return readerStyleDao.getReaderStyle();
    }

    @Override
    protected boolean isShowProgress() {
        return false;
    }
}
