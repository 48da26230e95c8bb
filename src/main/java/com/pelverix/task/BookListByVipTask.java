/*
 * Loads one page of the "vip" list; the vip code is passed through unchanged as the value.
 */
package com.pelverix.task;

import android.content.Context;

/**
 * VIP专区书籍: vipCode 为 "K"+关键字、"C"+分类ID 或专区代码
 */
public class BookListByVipTask extends BookPageLoadTask
{
    public BookListByVipTask(Context context, String vipCode, int page)
    {
        super(context, "vip", vipCode, page);
    }
}
