/*
 * Subclasses supply only call(). An inner callable shows the progress dialog, retries call() in
 * the background and dismisses the dialog afterward. The outer callbacks pass start, result, error
 * and end on to an optional TaskResultTempHandler. The dialog lives in a field so the callable's
 * onPreCall and onFinally work on the same instance.
 */
package com.pelverix.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;

import com.core.sdk.ui.dialog.LightProgressDialog;
import com.core.sdk.utils.ExceptionUtil;
import com.core.sdk.utils.ToastUtil;

import java.util.concurrent.Executor;

import roboguice.util.RoboAsyncTask;

/**
 * Base of the app's background tasks: call() runs in the background, retried getRetryCount()
 * times; a progress dialog covers the screen while it runs (isShowProgress()); errors are shown
 * as a toast; a TaskResultTempHandler, if set, gets the start, result, error and end.
 */
public abstract class BaseRoboAsyncTask<T> extends RoboAsyncTask<T> {

    /**
     * Taken from the runtime class, so each subclass gets its own simple name without setting
     * anything.
     */
    protected String tag = getClass().getSimpleName();

    /**
     * Optional; each of the four callbacks checks it for null before forwarding.
     */
    private TaskResultTempHandler<T> taskResultHandler;

    private AlertDialog progressDialog;

    public BaseRoboAsyncTask(Context context) {
        super(context);
    }

    public BaseRoboAsyncTask(Context context, Handler handler) {
        super(context, handler);
    }

    public BaseRoboAsyncTask(Context context, Handler handler, Executor executor) {
        super(context, handler, executor);
    }

    public BaseRoboAsyncTask(Context context, Executor executor) {
        super(context, executor);
    }

    public static String getExceptionMessage(Throwable e) {
        return ExceptionUtil.getErrorMessage(e);
    }

    /**
     * Returns this, so the handler can be set in the same expression that builds the task.
     */
    public BaseRoboAsyncTask<T> setTaskResultHandler(TaskResultTempHandler<T> handler) {
        this.taskResultHandler = handler;
        return this;
    }

    /** Whether a progress dialog covers the screen while the task runs. */
    protected boolean isShowProgress() {
        return true;
    }

    /** How many times a failed call() is tried again. */
    protected int getRetryCount() {
        return 0;
    }

    @Override
    protected void onPreExecute() throws Exception {
        if (taskResultHandler != null) {
            taskResultHandler.onStart();
        }
    }

    @Override
    protected void onSuccess(T t) throws Exception {
        if (taskResultHandler != null) {
            taskResultHandler.onResult(t);
        }
    }

    @Override
    protected void onException(Exception e) throws RuntimeException {
        // The toast comes first and doesn't depend on the handler, so an error is shown even when
        // no handler is set.
        ToastUtil.show(context, getExceptionMessage(e));
        if (taskResultHandler != null) {
            taskResultHandler.onException(e);
        }
    }

    @Override
    protected void onFinally() throws RuntimeException {
        if (taskResultHandler != null) {
            taskResultHandler.onFinish();
        }
    }

    @Override
    protected Runnable newTask() {
        return new SafeAsyncTaskAndroidCallable() {
            @Override
            public void onPreCall() {
                // A dialog is created only for an Activity context; with any other context the
                // task runs without one and progressDialog stays null.
                if (isShowProgress() && context instanceof Activity) {
                    progressDialog = LightProgressDialog.create(context, "加载中...");
                    progressDialog.show();
                }
                super.onPreCall();
            }

            @Override
            public T doInBackground() throws Exception {
                // retries counts down from getRetryCount(), and a failure while it is above zero
                // loops back, so call() runs up to getRetryCount()+1 times. With 2: it fails at 2,
                // fails at 1, then fails at 0 and throws, which is three tries. With 0 or a
                // negative count, the first failure is thrown.
                for (int retries = getRetryCount(); ; retries--) {
                    try {
                        return call();
                    } catch (Exception e) {
                        if (retries <= 0) {
                            throw e;
                        }
                    }
                }
            }

            @Override
            public void onFinally() {
                // The field is cleared after dismissing, so a later onFinally won't dismiss the
                // same dialog again; the null check covers runs where no dialog was shown.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                super.onFinally();
            }
        };
    }
}
