/*
 * Holds one book list as adapters and Serializable payloads carry it: id, name, description, cover
 * path, creator id, nickname and icon, creation time and book count. Only the id, name and cover
 * path have setters. Any other field must be filled by writing the field directly. The cover path
 * is stored as received and turned into a full address only when read, through
 * HttpService.toFullUrl.
 */
package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterEntity;
import com.pelverix.http.HttpService;

import java.io.Serializable;

/**
 * 书单 (专题)
 */
public class Special implements AdapterEntity, Serializable
{
    /**
     * Fixed at 1 so that a serialized list read back against this same field set matches; the
     * subclass declares its own value.
     */
    private static final long serialVersionUID = 1L;

    private String seriesID;
    private String seriesName;
    /** 可能经过 URL 编码 */
    private String seriesDesc;
    /**
     * Kept as received; getGenericImageURL builds the full address from it on every call.
     */
    private String imageUrl;
    private String createUserID;
    private String createNickName;
    private String userIconUrl;
    /** yyyy-MM-dd HH:mm:ss */
    private String createDate;
    private int bookCount;

    public String getSeriesID() { return seriesID; }

    public void setSeriesID(String seriesID) { this.seriesID = seriesID; }

    public String getSeriesName() { return seriesName; }

    public void setSeriesName(String seriesName) { this.seriesName = seriesName; }

    public String getSeriesDesc() { return seriesDesc; }

    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }

    /** 封面的完整地址; 没有封面时为空 */
    public String getGenericImageURL(int type) { return HttpService.toFullUrl(imageUrl); }

    public String getCreateUserID() { return createUserID; }

    public String getCreateNickName() { return createNickName; }

    public String getUserIconUrl() { return userIconUrl; }

    public String getCreateDate() { return createDate; }

    public int getBookCount() { return bookCount; }
}
