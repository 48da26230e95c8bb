/*
 * Loads one page of the "tag" list, using the tag id as the value.
 */
package com.pelverix.task;

import android.content.Context;

/**
 * 标签下的书籍
 */
public class BookListByBookTagTask extends BookPageLoadTask
{
    public BookListByBookTagTask(Context context, String tagId, int page)
    {
        super(context, "tag", tagId, page);
    }
}
