/*
 * Shows one purchase record. Four text views are found once, and each bind fills them from the
 * BuyRecord: book title, chapter name, coins spent and the purchase time.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.core.sdk.ui.adapter.AdapterItem;
import com.core.sdk.ui.holder.BaseViewHolder;
import com.core.sdk.utils.DateUtil;
import com.pelverix.R;
import com.pelverix.model.BuyRecord;

/**
 * 一条消费记录: 书名, 章节, 花费金币, 时间
 */
public class BuyRecordHolder extends BaseViewHolder<BuyRecord, Void> {

    private final TextView titleView;
    private final TextView descView;
    private final TextView goldView;
    private final TextView timeView;

    public BuyRecordHolder(View convertView, Context context) {
        super(convertView, context);
        titleView = (TextView) convertView.findViewById(R.id.item_buy_record_title);
        descView = (TextView) convertView.findViewById(R.id.item_buy_record_desc);
        goldView = (TextView) convertView.findViewById(R.id.item_buy_record_gold);
        timeView = (TextView) convertView.findViewById(R.id.item_buy_record_time);
    }

    @Override
    public void bindData(AdapterItem<BuyRecord, Void> item, int position) {
        BuyRecord record = item.getData();
        titleView.setText(record.getBookTitle());
        descView.setText(record.getChapterName());
        // The coin count is shown as a spend with a leading minus, so a record of 30 coins reads
        // "-30金币".
        goldView.setText("-" + record.getGoldNum() + "金币");
        // The time is formatted with a full date and is prefixed by one space, for example "
        // 2020-01-02 09:30" for that moment.
        timeView.setText(" " + DateUtil.formatDate(record.getBuyTime(), "yyyy-MM-dd HH:mm"));
    }
}
