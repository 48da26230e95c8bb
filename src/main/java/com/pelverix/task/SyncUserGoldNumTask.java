/*
 * Refreshes the stored user from the server. The server's gold count is copied onto the stored
 * user, which is then saved again, and VIP info is fetched and saved separately.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.http.UserService;
import com.pelverix.model.User;
import com.pelverix.util.ShareRefrenceUtil;

/**
 * 从服务器同步登录用户的金币数和VIP信息并保存; 结果为服务器上的用户
 */
public class SyncUserGoldNumTask extends BaseRoboAsyncTask<User> {

    @Inject
    UserService userService;

    private final String userId;

    public SyncUserGoldNumTask(Context context, String userId) {
        super(context);
        this.userId = userId;
    }

    @Override
    public User call() throws Exception {
        User stored = ShareRefrenceUtil.getUser();
        // The stored user's getLgaxy() value goes with the request, so a stored user must exist
        // before the task runs.
        User user = userService.getUserInfo(userId, stored.getLgaxy());
        // Only the gold count is copied, so every other field of the stored user keeps its local
        // value.
        stored.setAndroidGoldNum(user.getAndroidGoldNum());
        ShareRefrenceUtil.saveUser(stored);
        // This runs after the user is saved, so a failure here leaves the new gold count stored.
        ShareRefrenceUtil.saveVipInfo(userService.getVipInfo(userId));
        return user;
    }
}
