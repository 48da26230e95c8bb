package com.core.sdk.core;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import roboguice.activity.RoboFragmentActivity;

/**
 * Base of the app's screens: a support FragmentActivity with RoboGuice injection (members in
 * onCreate, views once the content is set), registered in BaseApplication at its Location (its
 * class name) for events, with its own Handler for messages and the action bar of
 * onActionBarCreate() drawn above the content given to setContentView(int).
 */
public abstract class BaseActivity extends RoboFragmentActivity implements MessageSendListener, MessageHandListener {

    /** what of the event sendExitEvent() sends to every handler: activities finish, services stop. */
    protected static final int EVENT_EXIT = -1;

    private static final List<BaseActivity> liveActivities = new ArrayList<BaseActivity>();

    protected final String tag = getClass().getSimpleName();

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            executeMessage(msg);
        }
    };

    private ActionBarMenu actionBarMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        liveActivities.add(this);
        getBaseApplication().registerTtListener(this);
    }

    @Override
    protected void onDestroy() {
        getBaseApplication().unRegisterTtListener(this);
        liveActivities.remove(this);
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    public static Location findLocation(Class<?> clazz) {
        return new Location(clazz.getName());
    }

    public Location getLocation() {
        return findLocation(getClass());
    }

    /** Finishes every live activity. */
    public static void exit() {
        for (BaseActivity activity : new ArrayList<BaseActivity>(liveActivities)) {
            activity.finish();
        }
    }

    public BaseApplication getBaseApplication() {
        return (BaseApplication) getApplication();
    }

    /** Draws the bar of onActionBarCreate() (if not null) above the layout. */
    @Override
    public void setContentView(int layoutResID) {
        actionBarMenu = onActionBarCreate();
        if (actionBarMenu == null) {
            super.setContentView(layoutResID);
            return;
        }
        super.setContentView(actionBarMenu.build(getLayoutInflater(), layoutResID, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onActionBarClick(v);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onGoBack();
            }
        }));
    }

    /** The bar shown above the content; null for none. Called when the content view is set. */
    protected ActionBarMenu onActionBarCreate() {
        return null;
    }

    /** Null when the screen has no bar. */
    protected ActionBarMenu getActionBarMenu() {
        return actionBarMenu;
    }

    /** A clickable item of the bar was clicked. */
    public void onActionBarClick(View itemView) {
    }

    /** The bar's back button. */
    protected void onGoBack() {
        finish();
    }

    @Override
    public void sendEvent(BaseEvent event) {
        if (event.getFrom() == null) {
            event.setFrom(getLocation());
        }
        getBaseApplication().sendEvent(event);
    }

    @Override
    public void executeEvent(BaseEvent event) {
        if (event.getWhat() == EVENT_EXIT) {
            finish();
        }
    }

    @Override
    public void sendMessage(Message message) {
        handler.sendMessage(message);
    }

    @Override
    public void sendEmptyMessage(int what) {
        handler.sendEmptyMessage(what);
    }

    @Override
    public void sendMessageDelayed(Message message, long delayMillis) {
        handler.sendMessageDelayed(message, delayMillis);
    }

    @Override
    public void sendEmptyMessageDelayed(int what, long delayMillis) {
        handler.sendEmptyMessageDelayed(what, delayMillis);
    }

    /** Messages sent by this activity arrive here, on the main thread. */
    @Override
    public void executeMessage(Message msg) {
    }

    public void postRunOnUi(UITask task) {
        handler.post(task);
    }
}
