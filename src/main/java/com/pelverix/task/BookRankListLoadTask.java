/*
 * Loads one page of the "rank" list using the rank's ID; the rank must not be null.
 */
package com.pelverix.task;

import android.content.Context;

import com.pelverix.model.Rank;

/**
 * 排行榜书籍
 */
public class BookRankListLoadTask extends BookPageLoadTask
{
    public BookRankListLoadTask(Context context, Rank rank, int page)
    {
        super(context, "rank", rank.getID(), page);
    }
}
