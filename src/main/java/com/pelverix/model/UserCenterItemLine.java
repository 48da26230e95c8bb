/*
 * One selectable line of a settings list. It has a fixed title and index, a display text that
 * starts equal to the title, a value in extra1, and flags for the arrow and the selected state.
 */
package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterEntity;

/**
 * 可选择的一行文字 (如存储位置), extra1 存放该行的值
 */
public class UserCenterItemLine implements AdapterEntity
{
    private final String title;
    private final int index;
    private String text;
    private String extra1;
    /**
     * The arrow shows unless a caller turns it off for this line.
     */
    private boolean showArraw = true;
    /**
     * Starts unselected. Nothing here clears other lines when one is selected, so the caller keeps
     * the choice single.
     */
    private boolean selected;

    public UserCenterItemLine(String title, int index)
    {
        this.title = title;
        this.index = index;
        // The display text starts as the title and can be replaced later, while title stays fixed.
        this.text = title;
    }

    public String getTitle() { return title; }

    public int getIndex() { return index; }

    public String getText() { return text; }

    public void setText(String text) { this.text = text; }

    public String getExtra1() { return extra1; }

    public void setExtra1(String extra1) { this.extra1 = extra1; }

    public boolean isShowArraw() { return showArraw; }

    public void setShowArraw(boolean showArraw) { this.showArraw = showArraw; }

    public boolean isSelected() { return selected; }

    public void setSelected(boolean selected) { this.selected = selected; }
}
