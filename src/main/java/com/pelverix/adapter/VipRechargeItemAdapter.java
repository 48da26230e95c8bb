/*
 * Binds VipRechargeItem options to item_vip_recharge cells through VipRechargeItemHolder, each
 * cell carrying a VipRechargeItemStatus alongside its data.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.core.sdk.ui.adapter.MyBaseAdapter;
import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.holder.VipRechargeItemHolder;
import com.pelverix.holder.VipRechargeItemStatus;
import com.pelverix.model.VipRechargeItem;

/**
 * VIP开通档位宫格
 */
public class VipRechargeItemAdapter extends MyBaseAdapter<VipRechargeItem, VipRechargeItemStatus> {

    public VipRechargeItemAdapter(Context context) {
        super(context);
    }

    @Override
    protected void onInitViewType() {
        // VipRechargeItem is the sole registered type, so one layout covers every option.
        addViewType(VipRechargeItem.class, R.layout.item_vip_recharge);
    }

    @Override
    protected void onDestory() {
    }

    @Override
    protected BaseViewHolder<VipRechargeItem, VipRechargeItemStatus> onCreateViewHolder(View convertView, Context context) {
        // The holder gets both item and status on each bind, so any per-cell state is read there.
        return new VipRechargeItemHolder(convertView, context);
    }
}
