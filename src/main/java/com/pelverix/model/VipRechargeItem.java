/*
 * Immutable price tier for opening VIP: the number of days, the gold cost, and the current and old
 * price. It is carried in lists and as a Serializable payload.
 */
package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterEntity;

import java.io.Serializable;

/**
 * VIP开通的一档: 天数, 所需金币, 现价与原价 (元)
 */
public class VipRechargeItem implements AdapterEntity, Serializable
{
    private static final long serialVersionUID = 1L;

    private final int dayNum;
    private final int goldNum;
    /**
     * Prices are floats in yuan, while goldNum is the tier's cost in gold.
     */
    private final float newPrice;
    private final float oldPrice;

    public VipRechargeItem(int dayNum, int goldNum, float newPrice, float oldPrice)
    {
        this.dayNum = dayNum;
        this.goldNum = goldNum;
        this.newPrice = newPrice;
        this.oldPrice = oldPrice;
    }

    /**
     * Builds a new instance with the same four values. Every field is final and primitive, so the
     * copy shares nothing with the original.
     */
    public VipRechargeItem cloneSelf()
    {
        return new VipRechargeItem(dayNum, goldNum, newPrice, oldPrice);
    }

    public int getDayNum() { return dayNum; }

    public int getGoldNum() { return goldNum; }

    public float getNewPrice() { return newPrice; }

    public float getOldPrice() { return oldPrice; }
}
