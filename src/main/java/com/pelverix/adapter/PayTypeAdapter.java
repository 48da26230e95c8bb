/*
 * Lists the available payment methods as `PayType` rows with a `CommonStatus` second type
 * parameter, unlike the `Void` used by the other list adapters. It registers one row layout and
 * builds a `PayTypeHolder` for each row.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.core.sdk.ui.adapter.MyBaseAdapter;
import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.holder.CommonStatus;
import com.pelverix.holder.PayTypeHolder;
import com.pelverix.model.PayType;

/***
 *
 * 充值方式列表
 *
 */
public class PayTypeAdapter extends MyBaseAdapter<PayType,CommonStatus> {

    public PayTypeAdapter(Context context) {
        super(context);

    }

    @Override
    protected void onInitViewType() {
        addViewType(PayType.class,R.layout.item_pay_type);
    }

    @Override
    protected void onDestory() {

    }

    @Override
    protected BaseViewHolder<PayType,CommonStatus> onCreateViewHolder(View convertView, Context context) {
        // The holder is typed with `CommonStatus` as well, so it has to match this adapter's two
        // type parameters.
        return new PayTypeHolder(convertView,context);
    }


}
