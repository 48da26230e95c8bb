/*
 * Asks the server to credit the bind-phone gold to the logged-in account. When the server grants
 * it, the task adds the same amount to the locally stored user through UserAddGoldTask. The user
 * id is kept so callers can read it after the task finishes.
 */
package com.pelverix.task;

import android.accounts.Account;
import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.account.AccountAuthenticatedTask;
import com.pelverix.http.UserService;

/**
 * Claims the gold for binding a phone; the server gives it once per user (a second claim fails
 * with UserRepeatGetBindTelGoldException).
 */
public class BindTelAddGoldTask extends AccountAuthenticatedTask<Object> {

    @Inject
    UserService userService;

    private final String phone;

    private final int goldNum;

    private String userId;

    public BindTelAddGoldTask(Context context, String phone, int goldNum) {
        super(context);
        this.phone = phone;
        this.goldNum = goldNum;
    }

    @Override
    protected Object doWithAccount(Account account) throws Exception {
        userId = account.name;
        // The request carries the bind product id, the current time in whole seconds as a string
        // (12345678 ms gives "12345"), the amount and the phone.
        boolean added = userService.addUserGold(userId, UserAddGoldTask.ProductId.bind.name(),
                (System.currentTimeMillis() / 1000) + "", String.valueOf(goldNum), phone);
        if (added) {
            // The local balance changes only after the server accepts the grant, so a refused
            // claim leaves it as it was.
            UserAddGoldTask.addGoldToUser(userDao, userId, goldNum);
        }
        return added;
    }

    @Override
    public CHECK_LOGIN_LEVEL getCheckLoginLevel() {
        return CHECK_LOGIN_LEVEL.NORMAL;
    }

    public String getUserId() {
        return userId;
    }
}
