/*
 * Shows one task from the task pool as its name and a status text. WAITING and RUNNING each get
 * their own label; any other status, including null, gets the finished label.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.core.sdk.task.Task;
import com.core.sdk.ui.adapter.AdapterItem;
import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;

/**
 * 任务池中的一个下载任务: 名称和状态
 */
public class TaskListHolder extends BaseViewHolder<Task, Void> {

    private final TextView titleView, statusView;

    public TaskListHolder(View convertView, Context context) {
        super(convertView, context);
        titleView = (TextView) convertView.findViewById(R.id.item_act_main_task_list_title);
        statusView = (TextView) convertView.findViewById(R.id.item_act_main_task_list_status);
    }

    @Override
    public void bindData(AdapterItem<Task, Void> item, int position) {
        titleView.setText(item.getData().getName());
        // The status is read once into a local, so both comparisons see the same value.
        Task.Status status = item.getData().getStatus();
        statusView.setText(status == Task.Status.WAITING ? "等待中" : status == Task.Status.RUNNING ? "下载中" : "已结束");
    }
}
