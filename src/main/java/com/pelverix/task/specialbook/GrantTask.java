package com.pelverix.task.specialbook;

import android.accounts.Account;
import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.account.AccountAuthenticatedTask;
import com.pelverix.http.BookSeriesService;
import com.pelverix.model.User;
import com.pelverix.util.ShareRefrenceUtil;

/**
 * 打赏书单: the gold goes from the user to the list's creator; the saved user keeps the gold left.
 * Too little gold fails with GoldCoinTooLittleException.
 */
public class GrantTask extends AccountAuthenticatedTask<Boolean> {

    @Inject
    BookSeriesService bookSeriesService;

    private final int goldNum;
    private final String seriesId;

    public GrantTask(Context context, int goldNum, String seriesId) {
        super(context);
        this.goldNum = goldNum;
        this.seriesId = seriesId;
    }

    @Override
    protected Boolean doWithAccount(Account account) throws Exception {
        float left = bookSeriesService.grant(account.name, getToken(), seriesId, goldNum);
        User user = ShareRefrenceUtil.getUser();
        if (user != null) {
            user.setAndroidGoldNum(left);
            ShareRefrenceUtil.saveUser(user);
        }
        return true;
    }

    @Override
    public CHECK_LOGIN_LEVEL getCheckLoginLevel() {
        return CHECK_LOGIN_LEVEL.NORMAL;
    }
}
