package com.core.sdk.task;

/** Kind of a pooled task, given by the task flags of its TaskEvent. */
public enum TaskType {
    download(16), upload(32);

    final int flag;

    TaskType(int flag) {
        this.flag = flag;
    }

    static TaskType ofFlags(int taskFlags) {
        return (taskFlags & upload.flag) != 0 ? upload : download;
    }
}
