package com.pelverix.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.OperationCanceledException;
import android.app.Activity;

import com.pelverix.activity.LoginActivity;
import com.pelverix.db.UserDao;
import com.pelverix.util.ShareRefrenceUtil;

/**
 * The app's accounts in the system AccountManager (type LoginActivity.getAccountType()).
 */
public class AccountUtils {

    public static Account[] getAccounts(AccountManager manager) {
        return manager.getAccountsByType(LoginActivity.getAccountType());
    }

    /** The first account, null when there is none. */
    public static Account getAccount(AccountManager manager) {
        Account[] accounts = getAccounts(manager);
        return accounts.length > 0 ? accounts[0] : null;
    }

    /**
     * The first account. With none, the login screen is shown and the call blocks until it closes
     * (so not on the main thread); OperationCanceledException if the user left without logging in.
     */
    public static Account getAccount(AccountManager manager, Activity activity) throws Exception {
        Account account = getAccount(manager);
        if (account == null) {
            manager.addAccount(LoginActivity.getAccountType(), null, null, null, activity, null, null).getResult();
            account = getAccount(manager);
            if (account == null) {
                throw new OperationCanceledException();
            }
        }
        return account;
    }

    /** Logs out: removes the account, its stored user and its row in the user table. */
    public static boolean removeAccount(AccountManager manager, Account account, UserDao userDao) throws Exception {
        boolean removed = manager.removeAccount(account, null, null).getResult();
        ShareRefrenceUtil.saveUser(null);
        userDao.deleteUser(account.name);
        return removed;
    }
}
