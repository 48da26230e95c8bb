/*
 * Immutable payment-method option pairing an icon resource id with a display name.
 */
package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterEntity;

/**
 * 充值的支付方式
 */
public class PayType implements AdapterEntity
{
    private final int iconResId;
    private final String name;

    public PayType(int iconResId, String name)
    {
        this.iconResId = iconResId;
        this.name = name;
    }

    public int getIconResId() { return iconResId; }

    public String getName() { return name; }
}
