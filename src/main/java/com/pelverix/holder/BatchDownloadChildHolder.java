/*
 * Binds one chapter of a batch download to its row. bindData reads the chapter and its
 * BatchDownloadChildStatus, then sets the name colour, the price or downloaded text and the check
 * box from the status flags.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.core.sdk.ui.adapter.AdapterItem;
import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.model.OnLineChapterInfo;

/**
 * 批量下载中的一个章节: 名称 (当前章节高亮), 价格或"已下载", 勾选; 固定数量页签中的章节整批购买, 总是勾选
 */
public class BatchDownloadChildHolder extends BaseViewHolder<OnLineChapterInfo, BatchDownloadChildStatus> {

    private final TextView titleView;
    private final TextView stateView;
    private final CheckBox checkBox;

    public BatchDownloadChildHolder(View convertView, Context context) {
        super(convertView, context);
        titleView = (TextView) convertView.findViewById(R.id.item_batch_down_child_title_tv);
        stateView = (TextView) convertView.findViewById(R.id.item_batch_down_child_state_tv);
        checkBox = (CheckBox) convertView.findViewById(R.id.item_batch_down_child_cb);
    }

    @Override
    public void bindData(AdapterItem<OnLineChapterInfo, BatchDownloadChildStatus> item, int position) {
        OnLineChapterInfo chapter = item.getData();
        BatchDownloadChildStatus state = item.getState();
        titleView.setText(chapter.getName());
        // The current chapter is drawn in col_main and every other chapter in col_text.
        titleView.setTextColor(context.getResources().getColor(state.isCurrent() ? R.color.col_main : R.color.col_text));
        // Downloaded wins over price; otherwise a coin value of 5 shows "5金币", and 0 or less shows
        // "免费" (free).
        stateView.setText(state.isDownloaded() ? "已下载" : chapter.getCoin() > 0 ? chapter.getCoin() + "金币" : "免费");
        // INVISIBLE rather than GONE keeps the box's space, so downloaded rows stay aligned with
        // the others.
        checkBox.setVisibility(state.isDownloaded() ? View.INVISIBLE : View.VISIBLE);
        // A selectable chapter shows checked whatever its selected flag says.
        checkBox.setChecked(state.isSelected() || state.isSelectable());
    }
}
