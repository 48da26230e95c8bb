/*
 * Fetches the buy records for the signed-in account, passing the account name and the task's token
 * to the user service.
 */
package com.pelverix.task;

import android.accounts.Account;
import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.account.AccountAuthenticatedTask;
import com.pelverix.http.UserService;

/**
 * 登录用户的消费记录 (最近的在前); 结果为 List&lt;BuyRecord&gt;
 */
public class BuyRecordLoadTask extends AccountAuthenticatedTask<Object> {

    @Inject
    UserService userService;

    public BuyRecordLoadTask(Context context) {
        super(context);
    }

    @Override
    protected Object doWithAccount(Account account) throws Exception {
        return userService.getBuyRecords(account.name, getToken());
    }

    @Override
    public CHECK_LOGIN_LEVEL getCheckLoginLevel() {
        // Uses the NORMAL login check level, as the other account tasks in this package do.
        return CHECK_LOGIN_LEVEL.NORMAL;
    }
}
