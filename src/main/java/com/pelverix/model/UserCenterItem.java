/*
 * Immutable row for the personal center list. Its Item_Type picks how the row is shown, and itemId
 * is a caller-chosen number that tells rows apart.
 */
package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterEntity;

/**
 * 个人中心的一行; empty_line 为空白分隔行
 */
public class UserCenterItem implements AdapterEntity
{
    /**
     * empty_line rows are blank separators, so their icon, arrow and title can be placeholders;
     * normal and none are the other two kinds.
     */
    public enum Item_Type { normal, empty_line, none }

    private final Item_Type itemType;
    private final int iconRes;
    private final int arrowRes;
    private final String title;
    private final int itemId;

    public UserCenterItem(Item_Type itemType, int iconRes, int arrowRes, String title, int itemId)
    {
        this.itemType = itemType;
        this.iconRes = iconRes;
        this.arrowRes = arrowRes;
        this.title = title;
        this.itemId = itemId;
    }

    public Item_Type getItemType() { return itemType; }

    public int getIconRes() { return iconRes; }

    public int getArrowRes() { return arrowRes; }

    public String getTitle() { return title; }

    public int getItemId() { return itemId; }
}
