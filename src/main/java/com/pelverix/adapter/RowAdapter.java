/*
 * Binds Row items to home_item_row with an inline holder that caches four views. The holder never
 * touches an arrow view, so whatever the layout draws there stays as it is.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.sdk.ui.adapter.AdapterItem;
import com.core.sdk.ui.adapter.MyBaseAdapter;
import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.model.Row;

/**
 * 发现页的入口行: 图标, 标题, 红点提示, 副标题, 右箭头
 */
public class RowAdapter extends MyBaseAdapter<Row, Void> {

    public RowAdapter(Context context) {
        super(context);
    }

    @Override
    protected void onInitViewType() {
        addViewType(Row.class, R.layout.home_item_row);
    }

    @Override
    protected void onDestory() {
    }

    @Override
    protected BaseViewHolder<Row, Void> onCreateViewHolder(View convertView, Context context) {
        return new BaseViewHolder<Row, Void>(convertView, context) {
            // Views are found once per holder; bindData only writes into them.
            final ImageView iconView = (ImageView) convertView.findViewById(R.id.home_item_row_icon);
            final TextView titleView = (TextView) convertView.findViewById(R.id.home_item_row_title);
            final View tipView = convertView.findViewById(R.id.home_item_row_tip);
            final TextView subTitleView = (TextView) convertView.findViewById(R.id.home_item_row_sub_title);

            @Override
            public void bindData(AdapterItem<Row, Void> item, int position) {
                Row row = item.getData();
                // The icon comes from a resource id on the Row, not a URL, so no image loader is
                // involved.
                iconView.setImageResource(row.getIconResId());
                titleView.setText(row.getTitle());
                // The tip is shown only when isShowTip() is true and is set to GONE otherwise, so
                // a holder bound again for another row never keeps a stale tip.
                tipView.setVisibility(row.isShowTip() ? View.VISIBLE : View.GONE);
                subTitleView.setText(row.getSubTitle());
            }
        };
    }
}
