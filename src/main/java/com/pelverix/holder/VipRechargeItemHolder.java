/*
 * Shows one VIP recharge option: days, current price, a struck-through old price and a border when
 * selected. The strike-through flag is set once in the constructor. bindData rewrites the texts,
 * the old-price visibility and the background each time from the item and its
 * VipRechargeItemStatus.
 */
package com.pelverix.holder;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

import com.core.sdk.ui.adapter.AdapterItem;
import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.model.VipRechargeItem;

/**
 * VIP开通的一档: 天数, 现价, 划掉的原价 (与现价相同时不显示); 选中时加边框
 */
public class VipRechargeItemHolder extends BaseViewHolder<VipRechargeItem, VipRechargeItemStatus> {

    private final TextView daysView;
    private final TextView priceView;
    private final TextView oldPriceView;

    public VipRechargeItemHolder(View convertView, Context context) {
        super(convertView, context);
        daysView = (TextView) convertView.findViewById(R.id.item_vip_recharge_days_tv);
        priceView = (TextView) convertView.findViewById(R.id.item_vip_recharge_price_tv);
        oldPriceView = (TextView) convertView.findViewById(R.id.item_vip_recharge_old_price_tv);
        // OR-ing keeps the paint's existing flags and adds only the strike-through.
        oldPriceView.getPaint().setFlags(oldPriceView.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
    }

    @Override
    public void bindData(AdapterItem<VipRechargeItem, VipRechargeItemStatus> item, int position) {
        VipRechargeItem data = item.getData();
        daysView.setText(data.getDayNum() + "天");
        // The int cast drops any fraction, so 30.0 shows as 30; the old price on the next line
        // gets the same cast.
        priceView.setText((int) data.getNewPrice() + "元");
        oldPriceView.setText((int) data.getOldPrice() + "元");
        // The old price is shown only when it is higher than the new one. INVISIBLE keeps its
        // space so rows stay aligned.
        oldPriceView.setVisibility(data.getOldPrice() > data.getNewPrice() ? View.VISIBLE : View.INVISIBLE);
        convertView.setBackgroundResource(item.getState().isSelected() ? R.drawable.sh_layout_vip_border_only : R.drawable.sl_item_bg);
    }
}
