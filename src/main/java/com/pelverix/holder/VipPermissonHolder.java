/*
 * Shows one VIP privilege as a round icon and a title. The icon's border is orange when the item's
 * state is selected and white otherwise.
 */
package com.pelverix.holder;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.core.sdk.ui.adapter.AdapterItem;
import com.core.sdk.ui.holder.BaseViewHolder;
import com.core.sdk.ui.imageview.CircleImageView;
import com.pelverix.R;
import com.pelverix.model.VipPermissonItem;

/**
 * 一项VIP特权: 图标与名称, 选中时图标加橙色边框
 */
public class VipPermissonHolder extends BaseViewHolder<VipPermissonItem, CommonStatus> {

    private final CircleImageView iconView;
    private final TextView titleView;

    public VipPermissonHolder(View convertView, Context context) {
        super(convertView, context);
        iconView = (CircleImageView) convertView.findViewById(R.id.item_vip_permisson_ver_iv);
        titleView = (TextView) convertView.findViewById(R.id.item_vip_permisson_ver_tv);
    }

    @Override
    public void bindData(AdapterItem<VipPermissonItem, CommonStatus> item, int position) {
        iconView.setImageResource(item.getData().getImgId());
        // The border colour is set in both cases on each bind, so a reused cell drops the
        // highlight of a previously selected item. parseColor reads the #RRGGBB strings.
        iconView.setBorderColor(Color.parseColor(item.getState().isSelected() ? "#FF6518" : "#FFFFFF"));
        titleView.setText(item.getData().getTitle());
    }
}
