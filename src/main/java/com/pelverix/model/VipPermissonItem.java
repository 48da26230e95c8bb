/*
 * Immutable row for the VIP privileges list: an image resource id with a title and description,
 * all fixed at construction.
 */
package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterEntity;

/**
 * 一项VIP特权
 */
public class VipPermissonItem implements AdapterEntity
{
    private final int imgId;
    private final String title;
    private final String desc;

    public VipPermissonItem(int imgId, String title, String desc)
    {
        this.imgId = imgId;
        this.title = title;
        this.desc = desc;
    }

    public int getImgId() { return imgId; }

    public String getTitle() { return title; }

    public String getDesc() { return desc; }
}
