/*
 * Resolves a user account and a password before handing work to a subclass. call() takes the first
 * account from AccountUtils.getAccounts, or one built from the stored user. It skips both of these
 * when the login level is HIGH, and falls back to AccountUtils.getAccount when nothing was found.
 * It then looks for a password in the stored user, then in the account manager's password, then in
 * its "pwd" user data. The account and password go into fields before doWithAccount runs, so
 * getAccount and getToken only return what call() found once it has reached that point.
 */
package com.pelverix.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.core.sdk.utils.StringUtil;
import com.google.inject.Inject;
import com.pelverix.activity.LoginActivity;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.db.UserDao;
import com.pelverix.model.User;
import com.pelverix.util.ShareRefrenceUtil;

import java.util.concurrent.Executor;

/**
 * 需要账户登录的基类.
 * 用来获取账户，以及密码信息.
 * 子类只专心实现逻辑.
 */
public abstract class AccountAuthenticatedTask<ResultT> extends BaseRoboAsyncTask<ResultT> {

    @Inject
    protected Activity activity;
    @Inject
    protected UserDao userDao;
    private final String logTag = AccountAuthenticatedTask.class.getSimpleName();

    private Account account = null;

    private String password = null;

    private String accountName = null;

    public AccountAuthenticatedTask(Context context) {
        super(context);
    }

    public AccountAuthenticatedTask(Context context, Handler handler) {
        super(context, handler);
    }

    public AccountAuthenticatedTask(Context context, Handler handler, Executor executor) {
        super(context, handler, executor);
    }

    public AccountAuthenticatedTask(Context context, Executor executor) {
        super(context, executor);
    }

    @Override
    public ResultT call() throws Exception {
        CHECK_LOGIN_LEVEL loginLevel = getCheckLoginLevel();
        AccountManager accountManager = AccountManager.get(activity);

        Account account = null;

        User user = null;
        // Only HIGH skips both sources, so such a task always obtains its account through
        // AccountUtils.getAccount below.
        if (loginLevel != CHECK_LOGIN_LEVEL.HIGH) {
            Account[] accounts=AccountUtils.getAccounts(accountManager);
            if(accounts!=null&&accounts.length>0){
                account=accounts[0];
            }
            // The stored user is read only when the account manager holds no account, so user
            // stays null, and its password unused, whenever an account-manager account was found.
            if (account == null) {
                user = ShareRefrenceUtil.getUser();
                if (user != null) {
                    account = toAccount(user);
                }
            }
        }

        // Reached for HIGH, or when neither the account manager nor the stored user gave an
        // account.
        if (account == null) {
            account = AccountUtils.getAccount(accountManager, activity);
        }

        accountName = account.name;

        String pwd = null;

        if (user != null) {
            pwd = user.getLgaxy();
        }
        // Example: the stored user's value is empty and getPassword returns "". The "pwd" user
        // data is then read, and it replaces the password only if it has non-blank text.
        if (!StringUtil.isNotEmpty(pwd)) {
            try {
                String accountPwd = accountManager.getPassword(account);
                pwd = accountPwd;
                try {
                    if (StringUtil.isEmpty(accountPwd)) {
                        String userDataPwd = accountManager.getUserData(account, "pwd");
                        if (userDataPwd != null && userDataPwd.trim().length() > 0) {
                            pwd = userDataPwd;
                        }
                    }
                } catch (Exception e) {
                    // keep the password from the account manager
                }
            } catch (Exception e) {
                // keep the token of the stored user, if any
            }
        }
        // Both fields are written only here, just before the subclass work, so getAccount returns
        // null and getToken falls back to the stored user until call() gets this far.
        this.password = pwd;
        this.account = account;
        return doWithAccount(account);
    }

    @Override
    protected int getRetryCount() {
        // Zero asks the base task for no retries, so a failed account lookup or subclass call runs
        // once.
        return 0;
    }

    @Override
    protected void onException(Exception e) throws RuntimeException {
        // A cancelled account prompt ends the task silently; any other exception goes to the base
        // handling.
        if (!(e instanceof OperationCanceledException)) {
            super.onException(e);
        }
    }

    public Account getAccount() {
        return this.account;
    }

    /**
     * Never returns null: the password from call() is used first, then the stored user's value,
     * then the empty string.
     */
    public String getToken() {
        String pwd = this.password;
        if (StringUtil.isEmpty(pwd)) {
            User user = ShareRefrenceUtil.getUser();
            if (user != null && StringUtil.isNotEmpty(user.getLgaxy())) {
                pwd = user.getLgaxy();
            }
        }
        if (StringUtil.isEmpty(pwd)) {
            pwd = "";
        }
        return pwd;
    }

    public String getAccountName() {
        return accountName;
    }

    /**
     * Builds an account from the stored user's ID under LoginActivity's account type, so it
     * matches accounts of that type.
     */
    private Account toAccount(User user) {
        return new Account(user.getUserID(), LoginActivity.getAccountType());
    }

    /**
     * Runs on the task thread after the account and password fields are set, and its value becomes
     * the task result.
     */
    protected abstract ResultT doWithAccount(Account account) throws Exception;

    public abstract CHECK_LOGIN_LEVEL getCheckLoginLevel();

    /**
     * In the code shown, only HIGH changes behaviour; NORMAL and LOW resolve the account the same
     * way.
     */
    public enum CHECK_LOGIN_LEVEL {HIGH, NORMAL, LOW}
}
