/*
 * Keeps one order in a static field; each save replaces it.
 */
package com.pelverix.wxapi;

/**
 * 微信支付: 发起支付前保存订单, 等微信回调时取用
 */
public class WXPayTask {

    private static WXOrderInfo orderInfo;

    public static void saveOrderInfo(WXOrderInfo info) {
        orderInfo = info;
    }
}
