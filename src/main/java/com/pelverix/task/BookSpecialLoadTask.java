/*
 * Loads one page of the "special" list by series id. The second constructor takes the id from a
 * Special, which must not be null.
 */
package com.pelverix.task;

import android.content.Context;

import com.pelverix.model.Special;

/**
 * 书单(专题)内的书籍
 */
public class BookSpecialLoadTask extends BookPageLoadTask
{
    public BookSpecialLoadTask(Context context, String seriesId, int page)
    {
        super(context, "special", seriesId, page);
    }

    public BookSpecialLoadTask(Context context, Special special, int page)
    {
        this(context, special.getSeriesID(), page);
    }
}
