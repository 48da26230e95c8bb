/*
 * An immutable order record. It is Serializable with a fixed serialVersionUID, so a stored copy
 * stays readable while the fields keep their names and types.
 */
package com.pelverix.wxapi;

import java.io.Serializable;

/**
 * 一笔微信支付订单: 预支付ID, 商户订单号, 商品名, 金额(元), 类型 (2 = VIP)
 */
public class WXOrderInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String prepayId;
    private final String outTradeNo;
    private final String title;
    private final float price;
    private final int type;

    public WXOrderInfo(String prepayId, String outTradeNo, String title, float price, int type) {
        this.prepayId = prepayId;
        this.outTradeNo = outTradeNo;
        this.title = title;
        this.price = price;
        this.type = type;
    }
}
