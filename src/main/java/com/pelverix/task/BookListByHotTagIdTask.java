/*
 * Loads one page of the same "tag" list that ordinary tags use, keyed by the hot tag id.
 */
package com.pelverix.task;

import android.content.Context;

/**
 * 热门标签下的书籍
 */
public class BookListByHotTagIdTask extends BookPageLoadTask
{
    public BookListByHotTagIdTask(Context context, String hotTagId, int page)
    {
        super(context, "tag", hotTagId, page);
    }
}
