/*
 * Opens VIP through the Alipay payment task, building its arguments from one recharge item. For 30
 * days the first argument is "vip_30" and the description is "购买VIP服务(30天)", and the price is the
 * item's new price.
 */
package com.pelverix.task;

import android.content.Context;

import com.pelverix.model.VipRechargeItem;
import com.pelverix.pay.PayForAlipayTask;

/**
 * 用支付宝开通VIP (一档天数); 已支付时新的VIP信息已保存
 */
public class VipOpenByAliPayTask extends PayForAlipayTask {

    private final VipRechargeItem rechargeItem;

    public VipOpenByAliPayTask(Context context, VipRechargeItem rechargeItem) {
        super(context, "vip_" + rechargeItem.getDayNum(), rechargeItem.getNewPrice(), "购买VIP服务(" + rechargeItem.getDayNum() + "天)");
        this.rechargeItem = rechargeItem;
    }

    /**
     * Gives the result handler the item that was bought.
     */
    public VipRechargeItem getRechargeItem() {
        return rechargeItem;
    }
}
