package com.pelverix.task;

import android.content.Context;

import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.model.User;
import com.pelverix.util.ShareRefrenceUtil;

/**
 * Only a formal (not temporary) user may invite friends; the result is the invitation text with
 * the user's id as invitation code.
 */
public class CheckAccountIsFormalUserTask extends BaseRoboAsyncTask<String> {

    public CheckAccountIsFormalUserTask(Context context) {
        super(context);
    }

    @Override
    public String call() throws Exception {
        User user = ShareRefrenceUtil.getLoginUser();
        if (user == null || user.isTempUser()) {
            throw new Exception("请先登录或绑定手机后再邀请好友");
        }
        return "我在这里看书，注册时填写我的邀请码 " + user.getUserID() + "，即送金币！";
    }
}
