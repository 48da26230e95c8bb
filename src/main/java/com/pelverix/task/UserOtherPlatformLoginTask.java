/*
 * Extends the plain login with registration on demand. A PasswordInvalidException from the first
 * login leads to registration with the nickname, then a second login. The getters hand the
 * platform details and the registration outcome to the result handler.
 */
package com.pelverix.task;

import android.content.Context;

import com.pelverix.exception.PasswordInvalidException;
import com.pelverix.model.User;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Logs in a QQ / Sina / WeChat user (name = platform uid + platform suffix, password derived from
 * it); a first login registers the user with the platform nickname.
 */
public class UserOtherPlatformLoginTask extends UserLoginTask {

    private final String nickName;

    private final String iconUrl;

    private final SHARE_MEDIA platform;

    /**
     * Empty unless registration was tried. It holds the failure text if register throws, and the
     * success text once register returns, even if the second login then fails.
     */
    private String registerResult = "";

    public UserOtherPlatformLoginTask(Context context, String userName, String nickName, String iconUrl,
                                      String password, SHARE_MEDIA platform) {
        super(context, userName, password);
        this.nickName = nickName;
        this.iconUrl = iconUrl;
        this.platform = platform;
    }

    @Override
    public User call() throws Exception {
        try {
            // Any exception other than PasswordInvalidException propagates without a registration
            // attempt.
            return userService.login(userName, password);
        } catch (PasswordInvalidException e) {
            registerResult = platform + "用户注册失败";
            userService.register(userName, password, nickName);
            registerResult = platform + "用户注册成功";
            return userService.login(userName, password);
        }
    }

    public String getUserName() {
        return userName;
    }

    public String getNickName() {
        return nickName;
    }

    public String getRegisterResult() {
        return registerResult;
    }

    public String getIconUrl() {
        return iconUrl;
    }
}
