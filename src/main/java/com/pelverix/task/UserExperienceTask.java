/*
 * Fetches the signed-in account's reading experience from the server through UserService, sending
 * the account name with the base task's token; the result comes back untyped as Object.
 */
package com.pelverix.task;

import android.accounts.Account;
import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.account.AccountAuthenticatedTask;
import com.pelverix.http.UserService;

/**
 * 用户阅历: 服务器按用户的阅读记录算出的读过/读完的书籍数, 阅读时长, 使用天数 (ExperienceInfo)
 */
public class UserExperienceTask extends AccountAuthenticatedTask<Object> {

    @Inject
    UserService userService;

    public UserExperienceTask(Context context) {
        super(context);
    }

    @Override
    protected Object doWithAccount(Account account) throws Exception {
        return userService.getExperience(account.name, getToken());
    }

    @Override
    public CHECK_LOGIN_LEVEL getCheckLoginLevel() {
        // NORMAL is the same login level that CheckLoginTask, ScanCodeLoginTask and GrantTask ask
        // for.
        return CHECK_LOGIN_LEVEL.NORMAL;
    }
}
