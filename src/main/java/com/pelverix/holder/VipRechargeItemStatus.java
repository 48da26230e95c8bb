/*
 * Holds whether one VIP recharge option is selected; VipRechargeItemHolder reads it to pick the
 * row's background.
 */
package com.pelverix.holder;

/**
 * VIP开通档位是否选中
 */
public class VipRechargeItemStatus {

    private boolean selected;

    public VipRechargeItemStatus(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() { return selected; }

    public void setSelected(boolean selected) { this.selected = selected; }
}
