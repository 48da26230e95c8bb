/*
 * Routes events and messages to registered handlers on the main thread. Each send posts a Runnable
 * to a main-looper Handler; when it runs, it walks the listener list and calls every listener that
 * the target Location matches, which for Location.any is all of them. Registration skips
 * duplicates, and onCreate builds the static default sender, so getDefaultMessageSender() returns
 * null until the application is created.
 */
package com.core.sdk.core;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the registered handlers (activities, fragments, services and extra listeners) and hands
 * them, on the main thread, the events and messages addressed to their class or to Location.any.
 */
public class BaseApplication extends Application {

    private static DefaultMessageSenderListenerImpl defaultMessageSender;

    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Copy-on-write, so a handler can register or unregister inside executeEvent without breaking
     * the loop that is delivering.
     */
    private final List<MessageHandListener> listeners = new CopyOnWriteArrayList<MessageHandListener>();

    @Override
    public void onCreate() {
        super.onCreate();
        defaultMessageSender = new DefaultMessageSenderListenerImpl(this);
    }

    /** Null before the application is created. */
    public static DefaultMessageSenderListenerImpl getDefaultMessageSender() {
        return defaultMessageSender;
    }

    public void registerTtListener(MessageHandListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterTtListener(MessageHandListener listener) {
        listeners.remove(listener);
    }

    public void sendEvent(final BaseEvent event) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (MessageHandListener l : listeners) {
                    // Matching compares the listener's exact runtime class name, so a subclass is
                    // not reached by a Location made from its parent class.
                    if (event.getTo().matches(l)) {
                        l.executeEvent(event);
                    }
                }
            }
        });
    }

    public void sendMessage(BaseMessage message) {
        // A zero delay still posts to the Handler, so delivery never happens inside the caller's
        // own call.
        sendMessageDelayed(message, 0);
    }

    public void sendMessageDelayed(final BaseMessage message, long delayMillis) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                for (MessageHandListener l : listeners) {
                    if (message.to.matches(l)) {
                        l.executeMessage(message.message);
                    }
                }
            }
        }, delayMillis);
    }

    public void postRunOnUi(UITask task) {
        handler.post(task);
    }
}
