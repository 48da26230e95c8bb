package com.core.sdk.core;

import android.content.Intent;
import android.os.IBinder;
import android.os.Message;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import roboguice.service.RoboService;

/**
 * A started service with RoboGuice injection, registered in BaseApplication at its Location (its
 * class name): its events are handled one after another by doExecuteEvent on a worker thread,
 * DoWhats by doExecuteDoWhat on another.
 */
public abstract class BaseService extends RoboService implements MessageHandListener {

    private final ExecutorService eventWorker = Executors.newSingleThreadExecutor();

    private final ExecutorService doWhatWorker = Executors.newCachedThreadPool();

    @Override
    public void onCreate() {
        super.onCreate();
        app().registerTtListener(this);
        doCreate();
    }

    @Override
    public void onDestroy() {
        app().unRegisterTtListener(this);
        doDestroy();
        eventWorker.shutdown();
        doWhatWorker.shutdown();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private BaseApplication app() {
        return (BaseApplication) getApplication();
    }

    protected abstract void doCreate();

    protected abstract void doDestroy();

    public void submitDoWhat(final DoWhat doWhat) {
        doWhatWorker.execute(new Runnable() {
            @Override
            public void run() {
                doExecuteDoWhat(doWhat);
            }
        });
    }

    /** Runs on a worker thread. */
    protected void doExecuteDoWhat(DoWhat doWhat) {
    }

    public void sendEvent(BaseEvent event) {
        if (event.getFrom() == null) {
            event.setFrom(new Location(getClass().getName()));
        }
        app().sendEvent(event);
    }

    @Override
    public void executeEvent(final BaseEvent event) {
        if (event.getWhat() == BaseActivity.EVENT_EXIT) {
            stopSelf();
            return;
        }
        eventWorker.execute(new Runnable() {
            @Override
            public void run() {
                doExecuteEvent(event);
            }
        });
    }

    /** Runs on the worker thread, one event at a time. */
    protected void doExecuteEvent(BaseEvent event) {
    }

    @Override
    public void executeMessage(Message msg) {
    }
}
