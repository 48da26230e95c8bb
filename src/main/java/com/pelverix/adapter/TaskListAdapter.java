/*
 * Lists `Task` objects for the main screen's task list. Each row uses `item_act_main_task_list`
 * and is bound by a `TaskListHolder`.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.core.sdk.task.Task;
import com.core.sdk.ui.adapter.MyBaseAdapter;
import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.holder.TaskListHolder;

public class TaskListAdapter extends MyBaseAdapter<Task,Void> {


    public TaskListAdapter(Context context) {
        super(context);
    }

    @Override
    protected void onInitViewType() {
        // `Task` is the only registered class, so every row shares this layout.
        addViewType(Task.class,R.layout.item_act_main_task_list);
    }

    @Override
    protected void onDestory() {

    }

    @Override
    protected BaseViewHolder<Task,Void> onCreateViewHolder(View convertView, Context context) {
        return new TaskListHolder(convertView,context);
    }


}
