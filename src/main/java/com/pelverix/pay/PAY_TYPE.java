/*
 * Payment channels the pay code chooses between: alipay or wxpay.
 */
package com.pelverix.pay;

/**
 * 支付方式
 */
public enum PAY_TYPE {
    alipay,
    wxpay
}
