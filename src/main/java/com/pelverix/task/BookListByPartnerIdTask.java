/*
 * Loads one page of the "partner" list, keyed by the partner id.
 */
package com.pelverix.task;

import android.content.Context;

/**
 * 合作方提供的书籍
 */
public class BookListByPartnerIdTask extends BookPageLoadTask
{
    public BookListByPartnerIdTask(Context context, String partnerId, int page)
    {
        super(context, "partner", partnerId, page);
    }
}
