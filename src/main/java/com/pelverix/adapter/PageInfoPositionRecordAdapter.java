/*
 * Reuses UserNotesDetailAdapter unchanged; only a constructor passing the context upward is
 * declared.
 */
package com.pelverix.adapter;

import android.content.Context;

/**
 * 阅读目录中的笔记: 与笔记详情相同的行
 */
public class PageInfoPositionRecordAdapter extends UserNotesDetailAdapter
{
    public PageInfoPositionRecordAdapter(Context context)
    {
        super(context);
    }
}
