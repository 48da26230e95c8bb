/*
 * Binds OnLineChapterInfo items to item_batch_down_child rows through BatchDownloadChildHolder,
 * and pairs each row with a BatchDownloadChildStatus that carries per-row state alongside the
 * chapter data.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.core.sdk.ui.adapter.MyBaseAdapter;
import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.holder.BatchDownloadChildHolder;
import com.pelverix.holder.BatchDownloadChildStatus;
import com.pelverix.model.OnLineChapterInfo;

/**
 * 批量下载的章节列表 (固定数量页签)
 */
public class BatchDownloadChildAdapter extends MyBaseAdapter<OnLineChapterInfo, BatchDownloadChildStatus> {

    public BatchDownloadChildAdapter(Context context) {
        super(context);
    }

    @Override
    protected void onInitViewType() {
        // OnLineChapterInfo is the only class this adapter registers, so every row it builds uses
        // this layout.
        addViewType(OnLineChapterInfo.class, R.layout.item_batch_down_child);
    }

    @Override
    protected void onDestory() {
    }

    @Override
    protected BaseViewHolder<OnLineChapterInfo, BatchDownloadChildStatus> onCreateViewHolder(View convertView, Context context) {
        return new BatchDownloadChildHolder(convertView, context);
    }
}
