/*
 * One entry row on the discover page. The id, titles, icon and trailing divider are fixed at
 * construction, while the red-dot tip can be toggled later.
 */
package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterEntity;

/**
 * 书城"发现"页的一行入口
 */
public class Row implements AdapterEntity
{
    private final String id;
    private final String subTitle;
    private final String title;
    private final int iconResId;
    /** 行下是否画分隔线 */
    private final boolean showLine;
    /** 是否显示红点提示 */
    private boolean showTip;

    /**
     * showTip is not a constructor parameter, so every new row starts without the tip until
     * setShowTip(true) is called.
     */
    public Row(String id, String subTitle, String title, int iconResId, boolean showLine)
    {
        this.id = id;
        this.subTitle = subTitle;
        this.title = title;
        this.iconResId = iconResId;
        this.showLine = showLine;
    }

    public String getId() { return id; }

    public String getSubTitle() { return subTitle; }

    public String getTitle() { return title; }

    public int getIconResId() { return iconResId; }

    public boolean isShowLine() { return showLine; }

    public boolean isShowTip() { return showTip; }

    public void setShowTip(boolean showTip) { this.showTip = showTip; }
}
