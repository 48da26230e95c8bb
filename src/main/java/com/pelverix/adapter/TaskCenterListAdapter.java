/*
 * Shows a task-centre list that mixes three model classes under the common `AdapterEntity` type.
 * All three classes share one row layout and one holder class, `TaskCenterListHolder`.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.core.sdk.ui.adapter.AdapterEntity;
import com.core.sdk.ui.adapter.MyBaseAdapter;
import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.holder.TaskCenterListHolder;
import com.pelverix.model.InstallAppItem;
import com.pelverix.model.StringItem;
import com.pelverix.model.TaskCenterItem;

public class TaskCenterListAdapter extends MyBaseAdapter<AdapterEntity,Void> {


    public TaskCenterListAdapter(Context context) {
        super(context);
    }

    @Override
    protected void onInitViewType() {
        // Each class is registered separately even though the layout is the same, so an item of
        // any other `AdapterEntity` subclass is not covered by these registrations.
        addViewType(TaskCenterItem.class,R.layout.item_tc_list_layout);
        addViewType(StringItem.class,R.layout.item_tc_list_layout);
        addViewType(InstallAppItem.class,R.layout.item_tc_list_layout);
    }

    @Override
    protected void onDestory() {

    }

    @Override
    protected BaseViewHolder<AdapterEntity, Void> onCreateViewHolder(View convertView, Context context) {
        // A single holder handles all three kinds, so it has to tell `TaskCenterItem`,
        // `StringItem` and `InstallAppItem` apart itself.
        return new TaskCenterListHolder(convertView,context);
    }


}
