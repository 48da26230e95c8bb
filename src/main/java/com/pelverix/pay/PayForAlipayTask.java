/*
 * Runs one Alipay payment as a logged-in account task. doWithAccount creates an order id and asks
 * the app server for the order string. It passes that string to the Alipay SDK's PayTask and
 * extracts the result status. Only the paid status is reported back to the server, and the
 * server's reply is saved as the new VIP info. onSuccess then shows a toast for any other status.
 */
package com.pelverix.pay;

import android.accounts.Account;
import android.content.Context;

import com.alipay.sdk.app.PayTask;
import com.core.sdk.utils.ToastUtil;
import com.google.inject.Inject;
import com.pelverix.account.AccountAuthenticatedTask;
import com.pelverix.http.UserService;
import com.pelverix.util.ShareRefrenceUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * 支付宝支付: 服务器下单 (商品 "gold_N" 或 "vip_N"), 支付宝收款; 已支付 ("9000") 时报给服务器,
 * 保存更新后的VIP信息. 结果为支付宝的 resultStatus
 */
public class PayForAlipayTask extends AccountAuthenticatedTask<Object> {

    @Inject
    protected UserService userService;

    private final String productId;
    private final float price;
    private final String subject;

    public PayForAlipayTask(Context context, String productId, float price, String subject) {
        super(context);
        this.productId = productId;
        this.price = price;
        this.subject = subject;
    }

    /** Order number: the time to the millisecond and four random digits. */
    public static String createOrderId() {
        // Seventeen time digits plus four random digits from 1000 to 9999, 21 characters in all.
        // Two orders in the same millisecond collide only if their random parts match.
        return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.CHINA).format(new Date()) + (1000 + new Random().nextInt(9000));
    }

    @Override
    protected Object doWithAccount(Account account) throws Exception {
        String orderId = createOrderId();
        String payInfo = userService.createAlipayOrder(account.name, getToken(), orderId, productId, price, subject);
        // The regex keeps only the digits inside resultStatus={...}. When that pattern is absent
        // the whole string comes back unchanged and then fails the 9000 check below.
        String status = new PayTask(activity).pay(payInfo).replaceAll(".*resultStatus=\\{(\\d*)\\}.*", "$1");
        if ("9000".equals(status)) {
            // The server is told only about a paid order, and what it returns replaces the saved
            // VIP info.
            ShareRefrenceUtil.saveVipInfo(userService.sendAlipayResult(account.name, getToken(), orderId, status));
        }
        return status;
    }

    @Override
    protected void onSuccess(Object status) throws Exception {
        super.onSuccess(status);
        // Any status other than 9000 only shows this toast; nothing is retried.
        if (!"9000".equals(status)) {
            ToastUtil.show(context, "支付未完成");
        }
    }

    @Override
    public CHECK_LOGIN_LEVEL getCheckLoginLevel() {
        return CHECK_LOGIN_LEVEL.NORMAL;
    }
}
