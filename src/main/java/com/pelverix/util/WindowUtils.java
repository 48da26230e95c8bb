/*
 * Adds the time between each startTiming and stopTiming pair to a static total kept for the
 * process.
 */
package com.pelverix.util;

/**
 * 累计使用时长 (毫秒)
 */
public class WindowUtils {

    private static long startTime;
    private static long usedTime;

    public static void startTiming() {
        startTime = System.currentTimeMillis();
    }

    public static void stopTiming() {
        // startTime 0 marks no running interval, so a stop without a start adds nothing; a second
        // start before a stop restarts the interval.
        if (startTime > 0) {
            usedTime += System.currentTimeMillis() - startTime;
            startTime = 0;
        }
    }

    public static long getUsedTime() {
        return usedTime;
    }
}
