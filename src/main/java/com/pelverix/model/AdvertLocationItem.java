/*
 * Holds one ad as Gson fills it from a server answer, such as each item of the list
 * UserService.getMessages returns.
 */
package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterEntity;

import java.io.Serializable;

/**
 * 一个广告: 封面, 标题, 点击地址 ("协议:值", 如 "bookid:xxx")
 */
public class AdvertLocationItem implements AdapterEntity, Serializable
{
    /**
     * Fixed so serialized copies stay readable; changing it makes older serialized forms fail to
     * load.
     */
    private static final long serialVersionUID = 1L;

    private String title;
    private String coverUrl;
    private String clickUrl;
    private FocusMapClickStatistics fmcs;

    public String getTitle() { return title; }

    public String getCoverUrl() { return coverUrl; }

    public String getClickUrl() { return clickUrl; }

    public FocusMapClickStatistics getFmcs() { return fmcs; }
}
