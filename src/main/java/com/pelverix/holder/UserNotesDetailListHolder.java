/*
 * Shows one note or highlight with its chapter, text and date, and turns taps on its share and
 * delete views into a click type stored on the record. bindData must run before any tap, because
 * onClick uses the item it saves. After marking the record, onClick hands the row view to the
 * item's notifyStateChanged.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.core.sdk.ui.adapter.AdapterItem;
import com.core.sdk.ui.holder.BaseViewHolder;
import com.core.sdk.utils.DateUtil;
import com.pelverix.R;
import com.pelverix.model.PageInfoPositionRecord;

/**
 * 一条笔记: 章节, 原文 (笔记类加上笔记), 时间; 分享和删除按钮把 clickType 1 / 2 报给行的监听器
 */
public class UserNotesDetailListHolder extends BaseViewHolder<PageInfoPositionRecord, Void> implements View.OnClickListener {

    private final TextView titleView, descView, timeView;
    private final View shareView, deleteView;
    private AdapterItem<PageInfoPositionRecord, Void> item;

    public UserNotesDetailListHolder(View convertView, Context context) {
        super(convertView, context);
        titleView = (TextView) convertView.findViewById(R.id.item_user_notes_detail_list_title);
        descView = (TextView) convertView.findViewById(R.id.item_user_notes_detail_list_desc);
        timeView = (TextView) convertView.findViewById(R.id.item_user_notes_detail_list_time);
        shareView = convertView.findViewById(R.id.item_user_notes_detail_list_share);
        deleteView = convertView.findViewById(R.id.item_user_notes_detail_list_delete);
        shareView.setOnClickListener(this);
        deleteView.setOnClickListener(this);
    }

    @Override
    public void bindData(AdapterItem<PageInfoPositionRecord, Void> item, int position) {
        this.item = item;
        PageInfoPositionRecord record = item.getData();
        titleView.setText(record.getChapterTitle());
        // Action type 1 appends a second line with the remark text after the original text; any
        // other type shows the original text alone.
        descView.setText(record.getActionType() == 1 ? record.getOriginalText() + "\n笔记:" + record.getRemarksText() : record.getOriginalText());
        timeView.setText(DateUtil.formatDate(record.getLastModifyTime(), "yyyy-MM-dd"));
    }

    @Override
    public void onClick(View v) {
        // Only the share view gives 1. Every other view, which here means the delete view, gives
        // 2.
        item.getData().setClickType(v == shareView ? 1 : 2);
        item.notifyStateChanged(convertView);
    }
}
