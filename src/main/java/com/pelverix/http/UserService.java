package com.pelverix.http;

import com.google.inject.Singleton;
import com.pelverix.model.AdvertLocationItem;
import com.pelverix.model.BuyRecord;
import com.pelverix.model.ExperienceInfo;
import com.pelverix.model.InstallAppItem;
import com.pelverix.model.UpdateProgressParam;
import com.pelverix.model.User;
import com.pelverix.model.VipInfo;
import com.pelverix.util.PickUpGoldInfo;

import java.util.List;

/**
 * 用户接口: 登录、金币、阅读进度同步、任务中心配置
 */
@Singleton
public class UserService extends HttpService
{
    public User getUserInfo(String userId, String pwd) throws Exception
    {
        return request(User.class, "user/info", "userId", userId, "pwd", pwd);
    }

    public VipInfo getVipInfo(String userId) throws Exception
    {
        return request(VipInfo.class, "user/vipInfo", "userId", userId);
    }

    public List<BuyRecord> getBuyRecords(String userId, String pwd) throws Exception
    {
        return request(listOf(BuyRecord.class), "user/buyRecords", "userId", userId, "pwd", pwd);
    }

    /** productId "gold_N" or "vip_N"; answers the order string for the Alipay app */
    public String createAlipayOrder(String userId, String pwd, String orderId, String productId, float price, String subject) throws Exception
    {
        return request(String.class, "pay/alipayOrder", "userId", userId, "pwd", pwd, "orderId", orderId, "productId", productId,
                "price", price, "subject", subject);
    }

    /** reports Alipay's resultStatus for the order; answers the user's VIP record */
    public VipInfo sendAlipayResult(String userId, String pwd, String orderId, String resultStatus) throws Exception
    {
        return request(VipInfo.class, "pay/alipayResult", "userId", userId, "pwd", pwd, "orderId", orderId,
                "resultStatus", resultStatus);
    }

    /** empty name and password log in a new temporary user */
    public User login(String userName, String password) throws Exception
    {
        return request(User.class, "user/login", "userId", userName, "pwd", password);
    }

    public User register(String userName, String password, String nickName) throws Exception
    {
        return request(User.class, "user/register", "userId", userName, "pwd", password, "nickName", nickName);
    }

    /** the server sends a code to the phone and keeps it; token ties the request to this device */
    public boolean sendVerificationCode(String phone, String token) throws Exception
    {
        return request(Boolean.class, "user/sendCode", "phone", phone, "token", token);
    }

    /** checks the code; returns the user bound to the phone (type 1 phone login makes one, 2 needs one), else null */
    public User verifyCode(String countryCode, String phone, String code, int type) throws Exception
    {
        return request(User.class, "user/verifyCode", "countryCode", countryCode, "phone", phone, "code", code, "type", type);
    }

    /** a number is bound once: a second binding throws UserTelRepeatException */
    public boolean bindTel(String userId, String phone) throws Exception
    {
        return request(Boolean.class, "user/bindTel", "userId", userId, "phone", phone);
    }

    /** icon: the new avatar image in base64, or null to keep the old one */
    public User updateUser(String userId, String pwd, String nickName, String gender, String intro, String icon) throws Exception
    {
        return request(User.class, "user/update", "userId", userId, "pwd", pwd, "nickName", nickName, "gender", gender,
                "intro", intro, "icon", icon);
    }

    /** logs the web session sid (from a scanned QR code) in as the user */
    public boolean scanLogin(String userId, String pwd, String sid) throws Exception
    {
        return request(Boolean.class, "user/scanLogin", "userId", userId, "pwd", pwd, "sid", sid);
    }

    public List<InstallAppItem> getInstallAppList() throws Exception
    {
        return request(listOf(InstallAppItem.class), "user/installApps");
    }

    public PickUpGoldInfo getPickUpGoldInfo() throws Exception
    {
        return request(PickUpGoldInfo.class, "user/pickUpGold");
    }

    /** hints separated by ":::" */
    public String getSearchHintText() throws Exception
    {
        return request(String.class, "user/searchHint");
    }

    public List<User> getLoginedUsers() throws Exception
    {
        return request(listOf(User.class), "user/logined");
    }

    /** uploads the local progress and returns the user's progress changed on the server since lastUpdateDate */
    public List<UpdateProgressParam> syncProgress(List<UpdateProgressParam> params, String userId, String lastUpdateDate, String token) throws Exception
    {
        return request(listOf(UpdateProgressParam.class), "user/syncProgress", "params", gson.toJson(params),
                "userId", userId, "lastUpdateDate", lastUpdateDate, "pwd", token);
    }

    public boolean addUserGold(String userId, String productId, String timeSeconds, String goldNum, String extra) throws Exception
    {
        return request(Boolean.class, "user/addGold", "userId", userId, "productId", productId, "time", timeSeconds,
                "gold", goldNum, "extra", extra);
    }

    /** reading figures the server computes from the user's progress records */
    public ExperienceInfo getExperience(String userId, String token) throws Exception
    {
        return request(ExperienceInfo.class, "user/experience", "userId", userId, "pwd", token);
    }

    /** records a download of an install-app task: "1" go download, "-2" quota used up */
    public String sendDownloadApp(String userId, String appId) throws Exception
    {
        return request(String.class, "user/downloadApp", "userId", userId, "appId", appId);
    }

    public List<AdvertLocationItem> getMessages(String deviceId) throws Exception
    {
        return request(listOf(AdvertLocationItem.class), "user/messages", "deviceId", deviceId);
    }
}
