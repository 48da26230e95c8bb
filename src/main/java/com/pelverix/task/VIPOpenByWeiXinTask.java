/*
 * Starts a VIP purchase paid through WeChat. doWithAccount asks the server to create an order for
 * the chosen VipRechargeItem. onSuccess turns the returned map into a signed PayReq that is sent
 * to the WeChat app. Before launching payment, sendPayRequest saves the order info through
 * WXPayTask so a later payment result can be matched to it. The IWXAPI instance is created and
 * registered in the constructor and is reused by both steps.
 */
package com.pelverix.task;

import android.accounts.Account;
import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.account.AccountAuthenticatedTask;
import com.pelverix.base.SupperApplication;
import com.pelverix.enums.UserType;
import com.pelverix.http.BookService;
import com.pelverix.model.User;
import com.pelverix.model.VipRechargeItem;
import com.pelverix.service.SettingService;
import com.pelverix.wxapi.MD5;
import com.pelverix.wxapi.WXOrderInfo;
import com.pelverix.wxapi.WXPayTask;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class VIPOpenByWeiXinTask extends AccountAuthenticatedTask {

    @Inject
    BookService bookService;

    private final IWXAPI wxApi;

    VipRechargeItem rechargeItem;

    @Override
    protected Object doWithAccount(Account paramAccount) throws Exception {
        return createOrder(paramAccount);
    }

    @Override
    protected void onSuccess(Object t) throws Exception {
        // The unchecked cast holds because createOrder returns a Map of strings.
        sendPayRequest((Map<String, String>) t);
    }

    public VIPOpenByWeiXinTask(Context context, VipRechargeItem vipRechargeItem) {
        super(context);
        wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID");
        wxApi.registerApp("YOUR_WX_APP_ID");
        this.rechargeItem = vipRechargeItem;
    }

    protected Map<String, String> createOrder(Account paramAccount) throws Exception {
        // Fails before any server call if WeChat is not installed or cannot handle the API.
        boolean isSupportWXApi = (wxApi.isWXAppInstalled()) && (wxApi.isWXAppSupportAPI());
        if (!isSupportWXApi) {
            throw new Exception("请先安装微信客户端");
        }

        String payTitle="购买VIP服务("+this.rechargeItem.getDayNum()+"天)";

        String userId = paramAccount != null ? paramAccount.name : "";
        Map<String,String> params=new HashMap<>();

        User user = userDao.getUser(userId);
        // A missing local user is treated as temporary, so UserType falls back to temp.
        boolean isTempUser = user == null ? true : user.isTempUser();

        params.put("UserType",(isTempUser ? UserType.temp : UserType.bind).name());
        params.put("Idfv", SettingService.getAppDeviceId());
        // Idfv and Idfa both carry the same device id.
        params.put("Idfa", SettingService.getAppDeviceId());
        params.put("UserId", userId);
        params.put("Gold",String.valueOf(this.rechargeItem.getGoldNum()));
        params.put("ProductId","vip_"+this.rechargeItem.getDayNum());
        params.put("PayMoney", String.valueOf(this.rechargeItem.getNewPrice()));
        params.put("DayCount", String.valueOf(this.rechargeItem.getDayNum()));
        params.put("PayChannel","wechatPayAndroid");
        params.put("Body", payTitle);
        params.put("channelID", getChannelId());
        params.put("packageName",getContext().getPackageName());
        params.put("versionCode", "" + SettingService.getAppVersionCode());
        params.put("channelName", SupperApplication.getChannelName());

        // sendPayRequest later reads PrepayId and OutTradeNo from this map.
        Map<String, String> result = bookService.createWXOrder(params);
        return result;
    }

    /**
     * Maps the two known package names to channel ids; any other package sends an empty channelID.
     */
    private String getChannelId(){

        String packageName=getContext().getPackageName();
        String channelId="";

        if("com.pelverix".equals(packageName)){
            channelId="sxyj";
        }else if("com.pelverix.b2".equals(packageName)){
            channelId="60bu";
        }

        return channelId;
    }

    protected void sendPayRequest(Map<String, String> param) throws Exception {
        // The base onSuccess runs first; after it, a null or empty result stops the method before
        // anything is saved or sent.
        super.onSuccess(param);
        if ((param == null) || (param.size() == 0)) {
            return;
        }

        String prepayId = param.get("PrepayId");
        String outTradeNo = param.get("OutTradeNo");

        String payTitle="VIP服务("+this.rechargeItem.getDayNum()+"天)";
        WXOrderInfo wxOrderInfo=new WXOrderInfo(prepayId,outTradeNo,payTitle,this.rechargeItem.getNewPrice(), 2);
        // Saved before sendReq so the order is on record when the payment result comes back.
        WXPayTask.saveOrderInfo(wxOrderInfo);

        PayReq localPayReq = new PayReq();
        localPayReq.appId = "YOUR_WX_APP_ID";
        localPayReq.partnerId = "YOUR_WX_PARTNER_ID";
        localPayReq.prepayId = prepayId;
        localPayReq.packageValue = "Sign=WXPay";
        localPayReq.nonceStr = createNonceStr();
        localPayReq.timeStamp = String.valueOf(getTimestamp());

        // Keys are added in ascending order, and signParams joins them in list order, as the
        // WeChat signature requires sorted keys.
        List<NameValuePair> localArrayList = new LinkedList<>();
        localArrayList.add(new BasicNameValuePair("appid", localPayReq.appId));
        localArrayList.add(new BasicNameValuePair("noncestr", localPayReq.nonceStr));
        localArrayList.add(new BasicNameValuePair("package", localPayReq.packageValue));
        localArrayList.add(new BasicNameValuePair("partnerid", localPayReq.partnerId));
        localArrayList.add(new BasicNameValuePair("prepayid", localPayReq.prepayId));
        localArrayList.add(new BasicNameValuePair("timestamp", localPayReq.timeStamp));

        localPayReq.sign = signParams(localArrayList);
        wxApi.sendReq(localPayReq);
    }

    /**
     * Joins each pair as name=value&, appends key= and the API key, then upper-cases the MD5 of
     * the bytes, e.g. appid=A&noncestr=N&package=P&partnerid=R&prepayid=I&timestamp=T&key=K.
     */
    private String signParams(List<NameValuePair> localArrayList) {
        StringBuilder localStringBuilder = new StringBuilder();
        for (int i = 0; i < localArrayList.size(); i++) {
            localStringBuilder.append(localArrayList.get(i).getName());
            localStringBuilder.append('=');
            localStringBuilder.append(localArrayList.get(i).getValue());
            localStringBuilder.append('&');
        }
        localStringBuilder.append("key=");
        localStringBuilder.append("YOUR_WX_API_KEY");
        String str = localStringBuilder.toString();
        str = MD5.encode(str.getBytes()).toUpperCase();
        return str;
    }

    /**
     * Hashes a random number below 10000 to produce the nonce string.
     */
    private String createNonceStr() {
        String nonceStr = String.valueOf(new Random().nextInt(10000));
        return MD5.encode(nonceStr.getBytes());
    }

    /**
     * WeChat expects the timestamp in seconds, so milliseconds are divided by 1000.
     */
    private long getTimestamp() {
        return System.currentTimeMillis() / 1000L;
    }

    @Override
    public CHECK_LOGIN_LEVEL getCheckLoginLevel() {
        return CHECK_LOGIN_LEVEL.NORMAL;
    }
}
