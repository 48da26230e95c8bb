/*
 * Posts a reply as the logged-in account. The account name, token, post id, optional reply target,
 * text and post kind name go to BookClubService.reply, whose result is returned.
 */
package com.pelverix.task.bookclub;

import android.accounts.Account;
import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.account.AccountAuthenticatedTask;
import com.pelverix.http.BookClubService;

/**
 * 回复帖子 (replyTargetId 为空) 或帖子下的一条回复; 结果 Boolean
 */
public class BookClubReplyTask extends AccountAuthenticatedTask {

    @Inject
    BookClubService bookClubService;

    private final String targetId;
    /**
     * The id of the reply being answered; empty when answering the post itself.
     */
    private final String replyTargetId;
    private final String text;
    private final RequestType requestType;

    public BookClubReplyTask(Context context, String targetId, String replyTargetId, String text, RequestType requestType) {
        super(context);
        this.targetId = targetId;
        this.replyTargetId = replyTargetId;
        this.text = text;
        this.requestType = requestType;
    }

    @Override
    protected Object doWithAccount(Account account) throws Exception {
        // requestType.name() sends "Comment" or "Seek", so the server knows which kind of post
        // targetId refers to.
        return bookClubService.reply(account.name, getToken(), targetId, replyTargetId, text, requestType.name());
    }

    @Override
    public CHECK_LOGIN_LEVEL getCheckLoginLevel() {
        return CHECK_LOGIN_LEVEL.NORMAL;
    }
}
