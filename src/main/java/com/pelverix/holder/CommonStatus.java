package com.pelverix.holder;

/**
 * 通用的行状态: 选中 (勾选), 可否选择
 */
public class CommonStatus {

    private boolean selected;
    private boolean selectable = true;

    public CommonStatus(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() { return selected; }

    public void setSelected(boolean selected) { this.selected = selected; }

    /** The same as setSelected (the VIP benefit grid calls it checked). */
    public void setChecked(boolean checked) { this.selected = checked; }

    public boolean isSelectable() { return selectable; }

    public void setSelectable(boolean selectable) { this.selectable = selectable; }
}
