/*
 * Asks the book service for the update channel number and returns it unchanged; the caller picks
 * the update path from it.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.http.BookService;

/**
 * 服务器指定的更新渠道: 1 = 本应用服务器检查更新, 2 = 友盟更新, 其他不检查
 */
public class CheckUpdateChannelTask extends BaseRoboAsyncTask<Integer> {

    @Inject
    BookService bookService;

    public CheckUpdateChannelTask(Context context) {
        super(context);
    }

    @Override
    public Integer call() throws Exception {
        return bookService.getUpdateChannel();
    }
}
