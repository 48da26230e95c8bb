/*
 * Tracks shares for the current day, and the stored date decides whether the count and task flag
 * still apply. Readers treat a stale date as zero without changing state. Both writers call
 * rollDate first, so a new day resets the count and flag before the update.
 */
package com.pelverix.model;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 当天的分享次数和分享任务是否完成; 日期变了就从零算起
 */
public class ShareInfo
{
    private static final int MAX_SHARE_COUNT = 3;

    /** yyyy-MM-dd */
    private String date;
    private int shareCount;
    private boolean finishedByTask;

    public static int getMaxShareCount() { return MAX_SHARE_COUNT; }

    /**
     * Formats with Locale.US in the device's default time zone, so the day changes at local
     * midnight.
     */
    private static String today() { return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()); }

    /**
     * If the stored date is yesterday with a count of 3, today this returns 0 and leaves the
     * fields unchanged.
     */
    public int getShareCountForToday() { return today().equals(date) ? shareCount : 0; }

    public boolean isFinishedByTask() { return today().equals(date) && finishedByTask; }

    private void rollDate()
    {
        if (!today().equals(date))
        {
            date = today();
            shareCount = 0;
            finishedByTask = false;
        }
    }

    /** 记一次分享 */
    public void addShare()
    {
        // Resetting first means the first share of a new day yields 1, not the old count plus one.
        rollDate();
        shareCount++;
    }

    /** 今天的分享奖励已领取 */
    public void setFinishedByTask()
    {
        rollDate();
        finishedByTask = true;
    }
}
