/*
 * Implements MessageSendListener on top of BaseApplication. Events pass through with their own
 * target, while each message is wrapped in a BaseMessage addressed to Location.any, so every
 * registered handler receives it.
 */
package com.core.sdk.core;

import android.os.Message;

/** The application's own sender, for code without an activity; its messages go to every handler. */
public class DefaultMessageSenderListenerImpl implements MessageSendListener {

    private final BaseApplication app;

    DefaultMessageSenderListenerImpl(BaseApplication app) {
        this.app = app;
    }

    @Override
    public void sendEvent(BaseEvent event) {
        app.sendEvent(event);
    }

    @Override
    public void sendMessage(Message message) {
        app.sendMessage(new BaseMessage(Location.any, message));
    }

    @Override
    public void sendEmptyMessage(int what) {
        // The Message has no target Handler; the application delivers it by calling executeMessage
        // on each handler.
        sendMessage(Message.obtain(null, what));
    }

    @Override
    public void sendMessageDelayed(Message message, long delayMillis) {
        app.sendMessageDelayed(new BaseMessage(Location.any, message), delayMillis);
    }

    @Override
    public void sendEmptyMessageDelayed(int what, long delayMillis) {
        sendMessageDelayed(Message.obtain(null, what), delayMillis);
    }
}
