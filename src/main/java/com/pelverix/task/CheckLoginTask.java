package com.pelverix.task;

import android.accounts.Account;
import android.content.Context;

import com.pelverix.account.AccountAuthenticatedTask;

/**
 * Makes sure there is an account (the login screen opens when there is none) before the caller
 * goes on in onSuccess; getAccount() is that account.
 */
public class CheckLoginTask extends AccountAuthenticatedTask<Void> {

    private final boolean showProgress;

    public CheckLoginTask(Context context) {
        this(context, true);
    }

    public CheckLoginTask(Context context, boolean showProgress) {
        super(context);
        this.showProgress = showProgress;
    }

    @Override
    protected Void doWithAccount(Account account) throws Exception {
        return null;
    }

    @Override
    public CHECK_LOGIN_LEVEL getCheckLoginLevel() {
        return CHECK_LOGIN_LEVEL.NORMAL;
    }

    @Override
    protected boolean isShowProgress() {
        return showProgress;
    }
}
