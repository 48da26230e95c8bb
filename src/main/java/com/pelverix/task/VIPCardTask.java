/*
 * Fetches the VIP area's book cards from BookService with no arguments and returns them as a plain
 * Object.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.http.BookService;

/**
 * VIP专区的书籍卡片; 结果为 List&lt;CardInfo&gt;
 */
public class VIPCardTask extends BaseRoboAsyncTask<Object> {

    @Inject
    BookService bookService;

    public VIPCardTask(Context context) {
        super(context);
    }

    @Override
    public Object call() throws Exception {
        return bookService.getVipCards();
    }
}
