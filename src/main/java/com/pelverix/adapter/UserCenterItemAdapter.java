/*
 * Binds UserCenterItem data to item_user_center rows with an inline holder that sets an icon, a
 * title and an arrow image, all taken from the item.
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
import com.pelverix.model.UserCenterItem;

/**
 * 个人中心的行: 图标, 标题, 右箭头 (空白分隔行没有图标和标题)
 */
public class UserCenterItemAdapter extends MyBaseAdapter<UserCenterItem, Void> {

    public UserCenterItemAdapter(Context context) {
        super(context);
    }

    @Override
    protected void onInitViewType() {
        addViewType(UserCenterItem.class, R.layout.item_user_center);
    }

    @Override
    protected void onDestory() {
    }

    @Override
    protected BaseViewHolder<UserCenterItem, Void> onCreateViewHolder(View convertView, Context context) {
        return new BaseViewHolder<UserCenterItem, Void>(convertView, context) {
            // The three views are looked up once, when the holder is built, and reused for every
            // bind.
            final ImageView iconView = (ImageView) convertView.findViewById(R.id.item_user_center_icon);
            final TextView titleView = (TextView) convertView.findViewById(R.id.item_user_center_title);
            final ImageView arrowView = (ImageView) convertView.findViewById(R.id.item_user_center_arrow);

            @Override
            public void bindData(AdapterItem<UserCenterItem, Void> item, int position) {
                UserCenterItem data = item.getData();
                // Icon and arrow are both resource ids read from the item, so each row picks its
                // own images instead of relying on the layout.
                iconView.setImageResource(data.getIconRes());
                // The title is written on every bind, so a holder bound again never keeps the text
                // of the row it showed before.
                titleView.setText(data.getTitle());
                arrowView.setImageResource(data.getArrowRes());
            }
        };
    }
}
