/*
 * Shows UserCenterItemLine items in item_common_row rows through CommonRowItemHolder; the state
 * type is Void, so rows carry no separate status object.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.core.sdk.ui.adapter.MyBaseAdapter;
import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.holder.CommonRowItemHolder;
import com.pelverix.model.UserCenterItemLine;

/**
 * 一行一项的可选列表 (如存储位置)
 */
public class CommonRowItemAdapter extends MyBaseAdapter<UserCenterItemLine, Void>
{
    public CommonRowItemAdapter(Context context)
    {
        super(context);
    }

    @Override
    protected void onInitViewType()
    {
        // This single registered class sets one row layout for the whole list.
        addViewType(UserCenterItemLine.class, R.layout.item_common_row);
    }

    @Override
    protected void onDestory()
    {
    }

    @Override
    protected BaseViewHolder<UserCenterItemLine, Void> onCreateViewHolder(View convertView, Context context)
    {
        // All reading of the item happens in CommonRowItemHolder.
        return new CommonRowItemHolder(convertView, context);
    }
}
