/*
 * Shows BuyRecord items in the purchase record row layout, each wrapped in a BuyRecordHolder.
 * BuyRecord is the only registered type, and destroy releases nothing.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.core.sdk.ui.adapter.MyBaseAdapter;
import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.holder.BuyRecordHolder;
import com.pelverix.model.BuyRecord;

public class BuyRecordAdapter extends MyBaseAdapter<BuyRecord,Void>
{

    public BuyRecordAdapter(Context context)
    {
        super(context);
    }

    @Override
    protected void onInitViewType()
    {
        addViewType(BuyRecord.class, R.layout.item_buy_record);
    }

    @Override
    protected void onDestory()
    {

    }

    @Override
    protected BaseViewHolder<BuyRecord, Void> onCreateViewHolder(View convertView, Context context)
    {
        return new BuyRecordHolder(convertView,context);
    }
}
