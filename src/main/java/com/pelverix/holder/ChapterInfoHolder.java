/*
 * Shows one table-of-contents row. The title's weight comes from the chapter's online info, and
 * its colour comes from the row's ChapterInfoStatus. A fee flag is shown only for a priced chapter
 * that has not been bought.
 */
package com.pelverix.holder;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.core.sdk.ui.adapter.AdapterItem;
import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.activity.BookReadingActivityNew;
import com.pelverix.core.ChapterInfo;
import com.pelverix.model.OnLineChapterInfo;

/**
 * 目录的一行: 章名 (正在读的高亮, 卷名加粗), 收费未购的章节标"收费"
 */
public class ChapterInfoHolder extends BaseViewHolder<ChapterInfo, ChapterInfoStatus>
{
    private final TextView titleView;
    private final TextView flagView;

    public ChapterInfoHolder(View convertView, Context context)
    {
        super(convertView, context);
        titleView = (TextView) convertView.findViewById(R.id.item_chapter_info_title);
        flagView = (TextView) convertView.findViewById(R.id.item_chapter_info_flag);
    }

    @Override
    public void bindData(AdapterItem<ChapterInfo, ChapterInfoStatus> item, int position)
    {
        ChapterInfo chapter = item.getData();
        OnLineChapterInfo online = chapter.getOnLineChapterInfo();
        titleView.setText(chapter.getTitle());
        // Only an online chapter whose type is 1 is drawn bold; a chapter without online info is
        // always normal weight.
        titleView.setTypeface(null, online != null && online.getType() == 1 ? Typeface.BOLD : Typeface.NORMAL);
        // The colour is set on every bind, so a reused row loses the highlight once it no longer
        // holds the chapter being read.
        titleView.setTextColor(context.getResources().getColor(item.getState().isSelected() ? R.color.col_main : R.color.col_text));
        // The flag needs online info, a coin price above zero and no purchase found by
        // BookReadingActivityNew; a free or already bought chapter gets an empty flag.
        boolean paid = online != null && online.getCoin() > 0 && !BookReadingActivityNew.isChapterBought(online.getId());
        flagView.setText(paid ? "收费" : "");
    }
}
