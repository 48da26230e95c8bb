/*
 * Sending side of the event and message bus, with empty-message forms taking a what code and
 * delayed forms taking milliseconds.
 */
package com.core.sdk.core;

import android.os.Message;

public interface MessageSendListener {

    void sendEvent(BaseEvent event);

    void sendMessage(Message message);

    void sendEmptyMessage(int what);

    void sendMessageDelayed(Message message, long delayMillis);

    void sendEmptyMessageDelayed(int what, long delayMillis);
}
