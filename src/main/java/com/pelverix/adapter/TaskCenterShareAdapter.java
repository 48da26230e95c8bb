/*
 * Lists the `ShareItem` entries of the task-centre share panel. It registers one panel row layout
 * and creates a `TaskCenterShareHolder` for each row view.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.core.sdk.ui.adapter.MyBaseAdapter;
import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.holder.TaskCenterShareHolder;
import com.pelverix.model.ShareItem;

public class TaskCenterShareAdapter extends MyBaseAdapter<ShareItem,Void> {


    public TaskCenterShareAdapter(Context context) {
        super(context);

    }

    @Override
    protected void onInitViewType() {
        addViewType(ShareItem.class,R.layout.item_tc_share_panel);
    }

    @Override
    protected void onDestory() {

    }

    @Override
    protected BaseViewHolder<ShareItem,Void> onCreateViewHolder(View convertView, Context context) {
        // The holder receives the context alongside the view for its per-item binding.
        return new TaskCenterShareHolder(convertView,context);
    }


}
