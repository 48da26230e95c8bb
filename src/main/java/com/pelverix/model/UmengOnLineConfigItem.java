/*
 * One channel's entry in the online config, found by UmengOnLineConfig through its channel id.
 */
package com.pelverix.model;

/**
 * 一个渠道的在线配置
 */
public class UmengOnLineConfigItem
{
    private String channelId;

    public String getChannelId() { return channelId; }
}
