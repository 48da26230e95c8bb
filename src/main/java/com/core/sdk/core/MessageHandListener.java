package com.core.sdk.core;

import android.os.Message;

/** Receives, on the main thread, the events and messages addressed to its class (or to any). */
public interface MessageHandListener {

    void executeEvent(BaseEvent event);

    void executeMessage(Message msg);
}
