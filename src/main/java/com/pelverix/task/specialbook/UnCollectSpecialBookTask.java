/*
 * Removes a book list from the account's collection on the server. It also drops the list's id
 * from the shared set in CollectSpecialBookTask, so isCollected turns false.
 */
package com.pelverix.task.specialbook;

import android.accounts.Account;
import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.account.AccountAuthenticatedTask;
import com.pelverix.http.BookSeriesService;

/**
 * 取消收藏书单
 */
public class UnCollectSpecialBookTask extends AccountAuthenticatedTask<Boolean> {

    @Inject
    BookSeriesService bookSeriesService;

    private final String seriesId;

    public UnCollectSpecialBookTask(Context context, String seriesId) {
        super(context);
        this.seriesId = seriesId;
    }

    @Override
    protected Boolean doWithAccount(Account account) throws Exception {
        boolean ok = bookSeriesService.collectSpecial(account.name, getToken(), seriesId, false);
        // The id is cleared whatever ok holds, before the result is returned.
        CollectSpecialBookTask.setCollected(seriesId, false);
        return ok;
    }

    @Override
    public CHECK_LOGIN_LEVEL getCheckLoginLevel() {
        return CHECK_LOGIN_LEVEL.NORMAL;
    }
}
