/*
 * Immutable hot-page row pairing a view type with an untyped payload; callers must cast data to
 * the type that matches the view type.
 */
package com.pelverix.model;

/**
 * 热门页的一行: 视图类型 0-8 和该行的数据
 */
public class HotModel
{
    private final int itemViewType;
    private final Object data;

    public HotModel(int itemViewType, Object data)
    {
        this.itemViewType = itemViewType;
        this.data = data;
    }

    public int getItemViewType() { return itemViewType; }

    public Object getData() { return data; }
}
