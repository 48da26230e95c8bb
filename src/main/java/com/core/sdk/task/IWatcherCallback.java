package com.core.sdk.task;

/**
 * Follows pooled tasks: the watcher given with a TaskEvent follows that task, one added with
 * TaskService.addWatcher follows every task of its TaskType. Called on the task's thread.
 */
public interface IWatcherCallback<T> {

    void onSuccess(String taskId, T result);

    void onError(String taskId, Throwable error);

    void onProgressUpdate(String taskId, Task.Progress progress);

    void onCanceled(String taskId);

    void onCreated(Task task);

    void onStatusChanged(String taskId, Task task, Task.Status lastStatus, Task.Status currentStatus);

    int getType();

    TaskType getTaskType();

    /** A disabled watcher gets no more callbacks and is dropped. */
    boolean isDisabled();
}
