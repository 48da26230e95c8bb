/*
 * Base for pooled jobs: TaskService fills the package-private fields (id, name, type, params,
 * sender, retry count, watchers) and runs doInBackground. Status and progress changes are reported
 * back through TaskService's static notify methods. status is volatile, so a cancel() from another
 * thread is seen by a running loop that polls getStatus().
 */
package com.core.sdk.task;

import com.core.sdk.core.LogUtil;
import com.core.sdk.core.MessageSendListener;
import com.core.sdk.ui.adapter.AdapterEntity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** A job run by TaskService's pool; subclasses need a public no-arg constructor. */
public abstract class Task implements AdapterEntity {

    public enum Status {
        WAITING, RUNNING, FINISHED, ERROR_STOPED, CANCELED
    }

    public static class Progress {
        private int current;
        private int total;
        private int scale;
        private String logMsg;

        public int getCurrent() {
            return current;
        }

        public void setCurrent(int current) {
            this.current = current;
        }

        public int getTotal() {
            return total;
        }

        public void setTotal(int total) {
            this.total = total;
        }

        /** Percent done. */
        public int getScale() {
            return scale;
        }

        public void setScale(int scale) {
            this.scale = scale;
        }

        public void setLogMsg(String logMsg) {
            this.logMsg = logMsg;
        }
    }

    protected String tag = getClass().getSimpleName();

    String id;
    String name;
    TaskType taskType;
    HashMap<String, Serializable> params;
    MessageSendListener sender;
    int maxRetryCount;
    /**
     * Copy-on-write, so watchers can be added from one thread while another reads the list.
     */
    final List<IWatcherCallback> watchers = new CopyOnWriteArrayList<IWatcherCallback>();
    private volatile Status status = Status.WAITING;

    protected abstract Object doInBackground() throws Exception;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Map<String, Serializable> getParams() {
        return params;
    }

    /** The sender of the TaskEvent that created this task. */
    public MessageSendListener getSender() {
        return sender;
    }

    /** The task's data (the "data" param, e.g. the Book of a download). */
    public Object getExtraInfo() {
        // Returns null when the task has no params or no "data" entry.
        return params == null ? null : params.get("data");
    }

    public Status getStatus() {
        return status;
    }

    void setStatus(Status current) {
        Status last = status;
        status = current;
        // Only a real change notifies, so calling cancel() twice sends one CANCELED status change.
        if (last != current) {
            TaskService.notifyStatusChanged(this, last, current);
        }
    }

    public void setProgress(Progress progress) {
        // The log message is written at debug level before the progress goes to watchers.
        if (progress.logMsg != null) {
            LogUtil.d(tag, progress.logMsg);
        }
        TaskService.notifyProgress(this, progress);
    }

    /** Marks the task canceled; a running task stops at its next status check. */
    public void cancel() {
        setStatus(Status.CANCELED);
    }
}
