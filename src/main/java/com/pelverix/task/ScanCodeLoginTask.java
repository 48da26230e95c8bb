package com.pelverix.task;

import android.accounts.Account;
import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.account.AccountAuthenticatedTask;
import com.pelverix.http.UserService;

/**
 * Logs the web session of a scanned login QR code (its sid) in as this account; true when done.
 */
public class ScanCodeLoginTask extends AccountAuthenticatedTask<Boolean> {

    @Inject
    UserService userService;

    private final String sid;

    public ScanCodeLoginTask(Context context, String sid) {
        super(context);
        this.sid = sid;
    }

    @Override
    protected Boolean doWithAccount(Account account) throws Exception {
        return userService.scanLogin(account.name, getToken(), sid);
    }

    @Override
    public CHECK_LOGIN_LEVEL getCheckLoginLevel() {
        return CHECK_LOGIN_LEVEL.NORMAL;
    }
}
