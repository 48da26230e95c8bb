/*
 * Binds ChapterInfo entries to item_chapter_info rows via ChapterInfoHolder, with a
 * ChapterInfoStatus carried alongside each chapter as its per-row state.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.core.sdk.ui.adapter.MyBaseAdapter;
import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.core.ChapterInfo;
import com.pelverix.holder.ChapterInfoHolder;
import com.pelverix.holder.ChapterInfoStatus;

/**
 * 目录: 一章一行
 */
public class ChapterInfoAdapter extends MyBaseAdapter<ChapterInfo, ChapterInfoStatus>
{
    public ChapterInfoAdapter(Context context)
    {
        super(context);
    }

    @Override
    protected void onInitViewType()
    {
        // ChapterInfo is the only registered type, so all rows share this layout.
        addViewType(ChapterInfo.class, R.layout.item_chapter_info);
    }

    @Override
    protected void onDestory()
    {
    }

    @Override
    protected BaseViewHolder<ChapterInfo, ChapterInfoStatus> onCreateViewHolder(View convertView, Context context)
    {
        // The holder reads the chapter and its status; this adapter adds no binding logic of its
        // own.
        return new ChapterInfoHolder(convertView, context);
    }
}
