/*
 * Buys chapters as the logged-in account, then finds where the start chapter sits in the chapter
 * list. The purchase call runs first. loadChapters with forceUpdate false then reuses the cached
 * list when one exists. The position found is kept for getStartChapterIndex after the task has
 * run.
 */
package com.pelverix.task.online;

import android.accounts.Account;
import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.account.AccountAuthenticatedTask;
import com.pelverix.http.BookService;
import com.pelverix.model.Book;
import com.pelverix.model.OnLineBuyResult;
import com.pelverix.model.OnLineChapterInfo;
import com.pelverix.task.OnlineChapterListLoadTask;

import java.util.List;

/**
 * 用金币购买章节: 从 chapterId ("-1" 为第一章) 起 count 章, coin 为给用户看的价格;
 * 金币不足时抛 GoldCoinTooLittleException
 */
public class BuyChapterTask extends AccountAuthenticatedTask<OnLineBuyResult> {

    @Inject
    BookService bookService;

    private final Book book;
    private final String chapterId;
    private final int count;
    private final int coin;
    /**
     * Stays 0 when chapterId is not in the list, which covers "-1", so that case starts at the
     * first row.
     */
    private int startChapterIndex;

    public BuyChapterTask(Context context, Book book, String chapterId, int count, int coin) {
        super(context);
        this.book = book;
        this.chapterId = chapterId;
        this.count = count;
        this.coin = coin;
    }

    @Override
    protected OnLineBuyResult doWithAccount(Account account) throws Exception {
        OnLineBuyResult result = bookService.buyChapters(account.name, getToken(), book.getBookID(), chapterId, count, coin);
        // The position found here counts every list row, volume rows included, unlike
        // tmpChapterIndex.
        List<OnLineChapterInfo> chapters = OnlineChapterListLoadTask.loadChapters(bookService, book.getBookID(), false);
        for (int i = 0; i < chapters.size(); i++) {
            // The loop does not stop at a match, so if an id appears twice the later position
            // wins.
            if (chapters.get(i).getId().equals(chapterId)) {
                startChapterIndex = i;
            }
        }
        return result;
    }

    @Override
    public CHECK_LOGIN_LEVEL getCheckLoginLevel() {
        return CHECK_LOGIN_LEVEL.NORMAL;
    }

    public String getChapterId() {
        return chapterId;
    }

    /** Position of the first bought chapter in the chapter list. */
    public int getStartChapterIndex() {
        return startChapterIndex;
    }
}
