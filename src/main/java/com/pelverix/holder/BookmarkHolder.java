/*
 * Shows one bookmark row. The constructor looks up three text views once, and each bind fills them
 * from the Bookmark: the chapter title, the text saved at the mark, and the last-modify time.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.core.sdk.ui.adapter.AdapterItem;
import com.core.sdk.ui.holder.BaseViewHolder;
import com.core.sdk.utils.DateUtil;
import com.pelverix.R;
import com.pelverix.model.Bookmark;

/**
 * 书签的一行: 章名, 书签处的文字, 添加时间
 */
public class BookmarkHolder extends BaseViewHolder<Bookmark, Void>
{
    private final TextView titleView;
    private final TextView descView;
    private final TextView timeView;

    public BookmarkHolder(View convertView, Context context)
    {
        super(convertView, context);
        titleView = (TextView) convertView.findViewById(R.id.item_book_mark_title);
        descView = (TextView) convertView.findViewById(R.id.item_book_mark_desc);
        timeView = (TextView) convertView.findViewById(R.id.item_book_mark_time);
    }

    @Override
    public void bindData(AdapterItem<Bookmark, Void> item, int position)
    {
        Bookmark mark = item.getData();
        titleView.setText(mark.getChapterTitle());
        descView.setText(mark.getDescStr());
        // The pattern has no year, so a mark last changed on 3 March at 14:05 shows as "03-03
        // 14:05".
        timeView.setText(DateUtil.formatDate(mark.getLastModifyTime(), "MM-dd HH:mm"));
    }
}
