package com.pelverix.model;

/**
 * 用户的VIP状态: vipFreeTime 剩余天数 (大于 0 为有效), vipEndTime 到期时间 (毫秒)
 */
public class VipInfo
{
    private String userID;
    private long vipFreeTime;
    private long vipEndTime;

    public String getUserID() { return userID; }

    public long getVipFreeTime() { return vipFreeTime; }

    public long getVipEndTime() { return vipEndTime; }
}
