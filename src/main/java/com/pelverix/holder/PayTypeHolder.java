/*
 * Shows one payment method. Its icon and name come from the PayType, and its checkbox mirrors the
 * row's CommonStatus.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.sdk.ui.adapter.AdapterItem;
import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.model.PayType;

/**
 * 一种支付方式: 图标, 名称, 是否选中
 */
public class PayTypeHolder extends BaseViewHolder<PayType, CommonStatus> {

    private final ImageView iconView;
    private final TextView nameView;
    private final CheckBox checkBox;

    public PayTypeHolder(View convertView, Context context) {
        super(convertView, context);
        iconView = (ImageView) convertView.findViewById(R.id.item_pay_type_iv);
        nameView = (TextView) convertView.findViewById(R.id.item_pay_type_name);
        checkBox = (CheckBox) convertView.findViewById(R.id.item_pay_type_cb);
    }

    @Override
    public void bindData(AdapterItem<PayType, CommonStatus> item, int position) {
        iconView.setImageResource(item.getData().getIconResId());
        nameView.setText(item.getData().getName());
        // The checkbox only reflects the state, so changing the selection means updating
        // CommonStatus and binding the row again.
        checkBox.setChecked(item.getState().isSelected());
    }
}
