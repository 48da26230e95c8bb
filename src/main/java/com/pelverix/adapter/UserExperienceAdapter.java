/*
 * Fills item_user_experience grid cells from ExperienceItem data using an inline holder. Each bind
 * sets an icon resource and two text fields, and cells carry no status.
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
import com.pelverix.model.ExperienceItem;

/**
 * 阅历网格: 每格一个图标, 名称和数值
 */
public class UserExperienceAdapter extends MyBaseAdapter<ExperienceItem, Void> {

    public UserExperienceAdapter(Context context) {
        super(context);
    }

    @Override
    protected void onInitViewType() {
        addViewType(ExperienceItem.class, R.layout.item_user_experience);
    }

    @Override
    protected void onDestory() {
    }

    @Override
    protected BaseViewHolder<ExperienceItem, Void> onCreateViewHolder(View convertView, Context context) {
        return new BaseViewHolder<ExperienceItem, Void>(convertView, context) {
            // Icon, label and value views are resolved once per holder and reused for every bind.
            final ImageView iconView = (ImageView) convertView.findViewById(R.id.item_user_experience_icon);
            final TextView labelView = (TextView) convertView.findViewById(R.id.item_user_experience_label);
            final TextView valueView = (TextView) convertView.findViewById(R.id.item_user_experience_value);

            @Override
            public void bindData(AdapterItem<ExperienceItem, Void> item, int position) {
                ExperienceItem data = item.getData();
                // The icon is a resource id taken from the item, so no image loading is needed.
                iconView.setImageResource(data.getIconResId());
                // Label and value are written on every bind, so a holder reused for another cell
                // shows only that cell's data.
                labelView.setText(data.getLabel());
                valueView.setText(data.getValue());
            }
        };
    }
}
