/*
 * Lists the download tasks held in TaskService's pool. The activity registers itself as a watcher
 * in onCreate. Every task callback except progress posts a full rebuild onto the UI thread. Each
 * rebuild refills the adapter from TaskService.getPollTaskMap(TaskType.download). getTaskType
 * limits the watcher to download tasks, and isDisabled follows the activity's destroyed flag.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.core.UITask;
import com.core.sdk.task.IWatcherCallback;
import com.core.sdk.task.Task;
import com.core.sdk.task.TaskService;
import com.core.sdk.task.TaskType;
import com.pelverix.R;
import com.pelverix.adapter.TaskListAdapter;
import com.pelverix.base.SupperActivity;

import roboguice.inject.InjectView;

/**
 * 下载列表: 任务池中等待和进行中的下载任务, 任务开始或结束时刷新
 */
public class TaskListAcitivity extends SupperActivity implements IWatcherCallback<Object> {

    @InjectView(R.id.act_user_simple_list_view)
    ListView listView;

    @InjectView(R.id.act_user_simple_list_empty)
    TextView emptyView;

    private TaskListAdapter adapter;

    public static Intent createIntent(Context context) {
        return new Intent(context, TaskListAcitivity.class);
    }

    @Override
    protected int getContentView() {
        return R.layout.act_user_simple_list;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        return new ActionBarMenu("下载列表");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new TaskListAdapter(this);
        listView.setAdapter(adapter);
        emptyView.setText("没有正在下载的任务");
        listView.setEmptyView(emptyView);
        // Registered before the first refresh, so a task change between the two still leads to a
        // later rebuild.
        TaskService.addWatcher(this, this);
        refresh();
    }

    private void refresh() {
        adapter.clearItems();
        // Each change rebuilds all rows from the pool instead of patching one row; row order
        // follows the map's iteration order.
        for (Task task : TaskService.getPollTaskMap(TaskType.download).values()) {
            adapter.addItem(task, null);
        }
        adapter.notifyDataSetChanged();
    }

    /** 任务的回调在任务线程上, 列表在主线程刷新 */
    private void postRefresh() {
        postRunOnUi(new UITask(this) {
            @Override
            public void run() {
                refresh();
            }
        });
    }

    @Override
    public void onSuccess(String taskId, Object result) {
        postRefresh();
    }

    @Override
    public void onError(String taskId, Throwable error) {
        postRefresh();
    }

    /**
     * Progress ticks trigger no rebuild, so the list changes only when a task is created, changes
     * status, succeeds, fails or is cancelled.
     */
    @Override
    public void onProgressUpdate(String taskId, Task.Progress progress) {
    }

    @Override
    public void onCanceled(String taskId) {
        postRefresh();
    }

    @Override
    public void onCreated(Task task) {
        postRefresh();
    }

    @Override
    public void onStatusChanged(String taskId, Task task, Task.Status lastStatus, Task.Status currentStatus) {
        postRefresh();
    }

    @Override
    public int getType() {
        return 1;
    }

    @Override
    public TaskType getTaskType() {
        return TaskType.download;
    }

    @Override
    public boolean isDisabled() {
        // Becomes true once the activity is destroyed, telling TaskService this watcher no longer
        // needs callbacks.
        return isSelfDestoryed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        adapter.destory();
    }
}
