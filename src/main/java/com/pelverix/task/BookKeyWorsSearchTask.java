/*
 * Loads one page of the server's "search" list and passes the keyword through unchanged as the
 * list's value.
 */
package com.pelverix.task;

import android.content.Context;

/**
 * 按关键字搜索: 书名或作者含有关键字的书籍
 */
public class BookKeyWorsSearchTask extends BookPageLoadTask
{
    public BookKeyWorsSearchTask(Context context, String key, int page)
    {
        super(context, "search", key, page);
    }
}
