/*
 * Logs in on a background call() and, on success, makes the returned user the device's only
 * account of this type. onSuccess runs the base handling first, then onLoginResult.
 * UserOtherPlatformLoginTask inherits this success path unchanged.
 */
package com.pelverix.task;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.core.sdk.utils.ToastUtil;
import com.google.inject.Inject;
import com.pelverix.account.AccountUtils;
import com.pelverix.activity.LoginActivity;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.db.UserDao;
import com.pelverix.http.UserService;
import com.pelverix.model.User;
import com.pelverix.util.ShareRefrenceUtil;

/**
 * Logs in with name and password (both empty: the server makes a new temporary user). The
 * logged-in user becomes the one system account (password = its login token), the stored user
 * and a row of the user table.
 */
public class UserLoginTask extends BaseRoboAsyncTask<User> {

    @Inject
    UserService userService;

    @Inject
    UserDao userDao;

    final String userName;

    final String password;

    public UserLoginTask(Context context, String userName, String password) {
        super(context);
        this.userName = userName;
        this.password = password;
    }

    @Override
    public User call() throws Exception {
        return userService.login(userName, password);
    }

    @Override
    protected void onSuccess(User user) throws Exception {
        super.onSuccess(user);
        onLoginResult(user);
    }

    protected void onLoginResult(User user) throws Exception {
        AccountManager accountManager = AccountManager.get(context);
        Account account = new Account(user.getUserID(), LoginActivity.getAccountType());
        // Every other account from AccountUtils is removed without a callback, so removal finishes
        // asynchronously; an account with the same user id is left in place.
        for (Account other : AccountUtils.getAccounts(accountManager)) {
            if (!other.equals(account)) {
                accountManager.removeAccount(other, null, null);
            }
        }
        // addAccountExplicitly returns false and changes nothing when the account already exists,
        // so setPassword follows to store the new token either way.
        accountManager.addAccountExplicitly(account, user.getLgaxy(), null);
        accountManager.setPassword(account, user.getLgaxy());
        ShareRefrenceUtil.saveUser(user);
        userDao.saveUser(user);
    }

    /**
     * Shows the message as a toast on the task's context.
     */
    protected void showErrorMessage(String msg) {
        ToastUtil.show(context, msg);
    }
}
