/*
 * Logs out the current account on a background task. It finds the account through AccountUtils and
 * removes it by passing the AccountManager, the account and UserDao to AccountUtils.removeAccount.
 * It then clears the cached favourite book ids whether or not removal succeeded. The lower-cased
 * account name is kept for getAccountName.
 */
package com.pelverix.task;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.core.sdk.utils.StringUtil;
import com.google.inject.Inject;
import com.pelverix.account.AccountUtils;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.base.SupperApplication;
import com.pelverix.db.UserDao;

public class UserLogoutTask extends BaseRoboAsyncTask {

    @Inject
    UserDao userDao;

    @Override
    public Object call() throws Exception {
        return logout();
    }

    public UserLogoutTask(Context context) {
        super(context);
    }

    /**
     * Keeps this default when no account is found or the lookup throws first.
     */
    private String accountName = "unknow";

    protected Boolean logout() throws Exception {
        boolean logoutSuccess = false;
        try {
            AccountManager accountManager = AccountManager
                    .get(SupperApplication.getAppContext());
            Account account = AccountUtils.getAccount(accountManager);
            if (account != null) {
                accountName = StringUtil.toLowerCase(account.name);
                logoutSuccess = AccountUtils.removeAccount(accountManager, account,
                        userDao);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even after a failed lookup or removal, because those exceptions are caught above.
        MyFavoritesBooksLoadTask.clearBookIds();
        return logoutSuccess;
    }

    public String getAccountName() {
        return accountName;
    }
}
