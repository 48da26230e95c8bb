package com.core.sdk.task;

import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.Location;

import java.io.Serializable;
import java.util.HashMap;

/** Asks TaskService (sent to TaskService.LOCATION) to create and run a task of the given class. */
public class TaskEvent extends BaseEvent {

    String taskId;
    String taskName;
    Class<? extends Task> clazz;
    int operatorFlags;
    int taskFlags;
    HashMap<String, Serializable> params;
    int maxRetryCount;
    IWatcherCallback<?> watcher;

    public TaskEvent(Location to) {
        super(null, to);
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public void setClazz(Class<? extends Task> clazz) {
        this.clazz = clazz;
    }

    public void setOperatorFlags(int operatorFlags) {
        this.operatorFlags = operatorFlags;
    }

    /** TaskType flag: 16 download, 32 upload. */
    public void setTaskFlags(int taskFlags) {
        this.taskFlags = taskFlags;
    }

    public void setParams(HashMap<String, Serializable> params) {
        this.params = params;
    }

    /** Times the task is run again after it fails. */
    public void setMaxRetryCount(int maxRetryCount) {
        this.maxRetryCount = maxRetryCount;
    }

    public <T> void setWatcher(IWatcherCallback<T> watcher) {
        this.watcher = watcher;
    }
}
