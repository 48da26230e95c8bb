/*
 * Fetches the latest version record from the book service, stores it when one comes back, and
 * returns it either way.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.db.DBHelper;
import com.pelverix.http.BookService;
import com.pelverix.model.CloundInfo;

/**
 * 服务器上的最新版本信息, 存入表 _clound_info
 */
public class CloundInfoLoadTask extends BaseRoboAsyncTask<CloundInfo> {

    @Inject
    BookService bookService;

    @Inject
    DBHelper dbHelper;

    public CloundInfoLoadTask(Context context) {
        super(context);
    }

    @Override
    public CloundInfo call() throws Exception {
        CloundInfo info = bookService.getCloundInfo();
        if (info != null) {
            // createOrUpdate inserts or replaces by id, so repeated loads keep one row per record
            // id instead of piling up.
            dbHelper.getDao(CloundInfo.class).createOrUpdate(info);
        }
        return info;
    }

    @Override
    protected boolean isShowProgress() {
        return false;
    }
}
