package com.pelverix.base;

/**
 * Receives a task's start, result, error and end (BaseRoboAsyncTask.setTaskResultHandler), so one
 * handler can serve several tasks.
 */
public interface TaskResultTempHandler<T> {

    void onStart() throws Exception;

    void onResult(T result) throws Exception;

    void onException(Exception e) throws RuntimeException;

    void onFinish() throws RuntimeException;
}
