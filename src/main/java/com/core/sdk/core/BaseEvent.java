/*
 * Carries a fixed target Location plus a changeable sender Location, an int what code, an
 * arbitrary data object and a string map.
 */
package com.core.sdk.core;

import java.util.Map;

/** An event sent through BaseApplication from one location to another (or to Location.any). */
public class BaseEvent {

    private Location from;
    private final Location to;
    /**
     * Stays 0 unless set through the (to, what) constructor or setWhat.
     */
    private int what;
    private Object data;
    private Map<String, String> extra;

    public BaseEvent(Location from, Location to) {
        this.from = from;
        this.to = to;
    }

    public BaseEvent(Location from, Location to, Object data) {
        this(from, to);
        this.data = data;
    }

    /**
     * Leaves from null; the sendEvent of BaseActivity or BaseService fills it with the sender's
     * own Location.
     */
    public BaseEvent(Location to, int what) {
        this(null, to);
        this.what = what;
    }

    public Location getFrom() {
        return from;
    }

    public void setFrom(Location from) {
        this.from = from;
    }

    public Location getTo() {
        return to;
    }

    public int getWhat() {
        return what;
    }

    public void setWhat(int what) {
        this.what = what;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public Map<String, String> getExtra() {
        return extra;
    }

    public void setExtra(Map<String, String> extra) {
        this.extra = extra;
    }
}
