/*
 * Binds CardInfo items to item_vip_zone_card through VIPZoneHolder, with no per-card status.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.core.sdk.ui.adapter.MyBaseAdapter;
import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.holder.VIPZoneHolder;
import com.pelverix.model.CardInfo;

/**
 * VIP专区的卡片列表
 */
public class VIPZoneAdapter extends MyBaseAdapter<CardInfo, Void> {

    public VIPZoneAdapter(Context context) {
        super(context);
    }

    @Override
    protected void onInitViewType() {
        // CardInfo is the only registered class, so every entry is drawn with this card layout.
        addViewType(CardInfo.class, R.layout.item_vip_zone_card);
    }

    @Override
    protected void onDestory() {
    }

    @Override
    protected BaseViewHolder<CardInfo, Void> onCreateViewHolder(View convertView, Context context) {
        // VIPZoneHolder does all of the binding.
        return new VIPZoneHolder(convertView, context);
    }
}
