package com.core.sdk.core;

import android.content.Context;
import android.os.Bundle;

/** Work posted to the main thread (postRunOnUi), carrying a context and data or an extra Bundle. */
public abstract class UITask implements Runnable {

    private final Context context;
    private Object data;
    private Bundle extra;

    public UITask(Context context) {
        this.context = context;
    }

    public UITask(Context context, Object data) {
        this.context = context;
        this.data = data;
    }

    public UITask(Context context, Bundle extra) {
        this.context = context;
        this.extra = extra;
    }

    public Context getContext() {
        return context;
    }

    public Object getData() {
        return data;
    }

    public Bundle getExtra() {
        return extra;
    }

    @Override
    public abstract void run();
}
