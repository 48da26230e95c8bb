/*
 * Binds one share-channel cell by copying a ShareItem's icon resource and name into the two views
 * found once in the constructor. The holder keeps no state of its own, so each bind fully rewrites
 * a recycled cell.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.sdk.ui.adapter.AdapterItem;
import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.model.ShareItem;

/**
 * 分享渠道: 图标和名称
 */
public class TaskCenterShareHolder extends BaseViewHolder<ShareItem, Void> {

    private final ImageView iconView;
    private final TextView nameView;

    public TaskCenterShareHolder(View convertView, Context context) {
        super(convertView, context);
        iconView = (ImageView) convertView.findViewById(R.id.item_tc_share_panel_iv);
        nameView = (TextView) convertView.findViewById(R.id.item_tc_share_panel_name);
    }

    @Override
    public void bindData(AdapterItem<ShareItem, Void> item, int position) {
        iconView.setImageResource(item.getData().getIconRes());
        nameView.setText(item.getData().getName());
    }
}
