/*
 * Praises a post as the logged-in account and keeps a local record of praises in the
 * "praise_records" SharedPreferences. The server call and the record are separate: doWithAccount
 * only calls BookClubService. The caller must call savePraiseRecord after a success for isPraised
 * to report the praise.
 */
package com.pelverix.task.bookclub;

import android.accounts.Account;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.inject.Inject;
import com.pelverix.account.AccountAuthenticatedTask;
import com.pelverix.base.SupperApplication;
import com.pelverix.http.BookClubService;

/**
 * 赞一个帖子; 结果 Boolean. 赞过的帖子按 (用户, 帖子) 记在本地, 同一用户只赞一次.
 */
public class BookClubPraiseTask extends AccountAuthenticatedTask {

    @Inject
    BookClubService bookClubService;

    private final String targetId;
    private final RequestType requestType;

    public BookClubPraiseTask(Context context, String targetId, RequestType requestType) {
        super(context);
        this.targetId = targetId;
        this.requestType = requestType;
    }

    public String getTargetId() {
        return targetId;
    }

    @Override
    protected Object doWithAccount(Account account) throws Exception {
        // requestType.name() sends "Comment" or "Seek".
        return bookClubService.praise(account.name, getToken(), targetId, requestType.name());
    }

    @Override
    public CHECK_LOGIN_LEVEL getCheckLoginLevel() {
        return CHECK_LOGIN_LEVEL.NORMAL;
    }

    /** Records that the task's user praised targetId. */
    public void savePraiseRecord(String targetId) {
        // The key is the account name, a colon and the post id, e.g. "u1:p9"; apply() writes
        // asynchronously.
        records().edit().putBoolean(getAccountName() + ":" + targetId, true).apply();
    }

    public static boolean isPraised(String userId, String targetId) {
        // Matches savePraiseRecord only when userId equals the account name used there; absent
        // keys read as false.
        return records().getBoolean(userId + ":" + targetId, false);
    }

    private static SharedPreferences records() {
        // Uses the application context, so the static isPraised works without a task instance.
        return SupperApplication.getAppContext().getSharedPreferences("praise_records", Context.MODE_PRIVATE);
    }
}
