// Stand-in for the Umeng analytics SDK (not served): events are only counted locally, online config answers empty.
package com.umeng.analytics;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class MobclickAgent {

    private static final Map<String, Integer> eventCounts = new HashMap<String, Integer>();

    /** How often an event was reported in this process. */
    public static synchronized int getEventCount(String eventId) {
        Integer count = eventCounts.get(eventId);
        return count == null ? 0 : count;
    }

    private static synchronized void count(String eventId) {
        eventCounts.put(eventId, getEventCount(eventId) + 1);
    }

    public static void onEvent(Context context, String eventId) {
        count(eventId);
    }

    public static void onEventValue(Context context, String eventId, Map<String, String> map, int value) {
        count(eventId);
    }

    /** No online parameters are served, so callers fall back to their own defaults. */
    public static String getConfigParams(Context context, String key) {
        return "";
    }

    public static void updateOnlineConfig(Context context) {
    }

    public static void openActivityDurationTrack(boolean track) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onPageStart(String pageName) {
    }

    public static void onPageEnd(String pageName) {
    }
}
