/*
 * Fills item_vip_permisson_ver grid cells with VipPermissonItem data via VipPermissonHolder; each
 * cell also has a CommonStatus for its own state.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.core.sdk.ui.adapter.MyBaseAdapter;
import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.holder.CommonStatus;
import com.pelverix.holder.VipPermissonHolder;
import com.pelverix.model.VipPermissonItem;

/**
 * VIP特权宫格
 */
public class VipPermissonAdapter extends MyBaseAdapter<VipPermissonItem, CommonStatus> {

    public VipPermissonAdapter(Context context) {
        super(context);
    }

    @Override
    protected void onInitViewType() {
        // One class and one layout are registered, so all cells share this layout.
        addViewType(VipPermissonItem.class, R.layout.item_vip_permisson_ver);
    }

    @Override
    protected void onDestory() {
    }

    @Override
    protected BaseViewHolder<VipPermissonItem, CommonStatus> onCreateViewHolder(View convertView, Context context) {
        // The holder receives each item together with its CommonStatus.
        return new VipPermissonHolder(convertView, context);
    }
}
