/*
 * Describes a coin-giveaway campaign: popup text, coin amount, page link and active window in
 * milliseconds. Fields stay null or 0 unless filled by reflection.
 */
package com.pelverix.model;

/**
 * 送金币活动: 弹窗标题/内容, 赠送金币数, 活动页地址与起止时间(毫秒)
 */
public class CoinAct
{
    private String title;
    private String msg;
    private int coin;
    private String actUrl;
    private long actStartTime;
    private long actEndTime;

    public String getTitle() { return title; }

    public String getMsg() { return msg; }

    public int getCoin() { return coin; }

    public String getActUrl() { return actUrl; }

    public long getActStartTime() { return actStartTime; }

    public long getActEndTime() { return actEndTime; }
}
