/*
 * Gives download watchers empty defaults, so a subclass writes only the callbacks it needs;
 * onSuccess and onError are left for subclasses.
 */
package com.pelverix.task;

import com.core.sdk.task.IWatcherCallback;
import com.core.sdk.task.Task;
import com.core.sdk.task.TaskType;

/** A download watcher: progress, cancel, creation and status changes are ignored unless overridden. */
public abstract class BaseDownloadWatcher<T> implements IWatcherCallback<T> {

    @Override
    public void onProgressUpdate(String taskId, Task.Progress progress) {
    }

    @Override
    public void onCanceled(String taskId) {
    }

    @Override
    public void onCreated(Task task) {
    }

    @Override
    public void onStatusChanged(String taskId, Task task, Task.Status lastStatus, Task.Status currentStatus) {
    }

    @Override
    public int getType() {
        // Type 0 unless a subclass returns its own.
        return 0;
    }

    @Override
    public TaskType getTaskType() {
        // Every watcher built on this class is tied to download tasks.
        return TaskType.download;
    }
}
