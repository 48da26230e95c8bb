package com.core.sdk.core;

import android.os.Message;

/** A Message for the handlers at a location (delivered through BaseApplication). */
public class BaseMessage {

    final Location to;
    final Message message;

    public BaseMessage(Location to, Message message) {
        this.to = to;
        this.message = message;
    }
}
