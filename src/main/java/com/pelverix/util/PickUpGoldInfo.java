/*
 * Holds the pick-up-gold settings passed to the constructor. Afterwards only the update time can
 * be read or changed, and the gold map is the same reference that was passed in.
 */
package com.pelverix.util;

import java.util.Map;

/**
 * 捡金币的配置: 各金币数的出现权重, 出现间隔(毫秒), 每天最多次数
 */
public class PickUpGoldInfo {

    private Map<String, Integer> gold;
    private int interval;
    private int maxCount;
    private long updateTime;

    public PickUpGoldInfo(Map<String, Integer> gold, int interval, int maxCount, long updateTime) {
        this.gold = gold;
        this.interval = interval;
        this.maxCount = maxCount;
        this.updateTime = updateTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
}
