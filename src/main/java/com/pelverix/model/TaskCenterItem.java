/*
 * Immutable row for the task center list: icon resource id, title, description and a TCItem_Type
 * that sets which of the four tasks the row stands for.
 */
package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterEntity;

/**
 * 任务中心的一项任务
 */
public class TaskCenterItem implements AdapterEntity
{
    /**
     * The four task kinds: sign, share, bind and invitation. A row's kind is fixed when it is
     * built.
     */
    public enum TCItem_Type { sign, share, bind, invitation }

    private final int iconRes;
    private final String title;
    private final String desc;
    private final TCItem_Type itemType;

    public TaskCenterItem(int iconRes, String title, String desc, TCItem_Type itemType)
    {
        this.iconRes = iconRes;
        this.title = title;
        this.desc = desc;
        this.itemType = itemType;
    }

    public int getIconRes() { return iconRes; }

    public String getTitle() { return title; }

    public String getDesc() { return desc; }

    public TCItem_Type getItemType() { return itemType; }
}
