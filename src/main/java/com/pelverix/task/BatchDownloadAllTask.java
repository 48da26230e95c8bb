/*
 * Buys a chosen set of chapters of one book in a single request, as a logged-in task.
 * doWithAccount joins the chapter ids with commas and sends them with the expected total to
 * BookService. It then replaces totalCoin with the amount the server charged and returns the
 * download address. Before the task has run, getTotalCoin gives the value passed in; afterwards it
 * gives the charged amount.
 */
package com.pelverix.task;

import android.accounts.Account;
import android.content.Context;

import com.core.sdk.exception.NetworkRequestException;
import com.google.inject.Inject;
import com.pelverix.account.AccountAuthenticatedTask;
import com.pelverix.http.BookService;
import com.pelverix.model.OnLineChapterInfo;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * 批量下载前一次买下所选的收费章节 (按折扣后的总价); 结果为下载地址.
 * 金币不足时抛 GoldCoinTooLittleException, 网络出错时抛 NetworkRequestException
 */
public class BatchDownloadAllTask extends AccountAuthenticatedTask<Object> {

    @Inject
    BookService bookService;

    private final String bookId;
    private final List<OnLineChapterInfo> chapterList;
    private int totalCoin;

    public BatchDownloadAllTask(Context context, String bookId, List<OnLineChapterInfo> chapterList, int totalCoin) {
        super(context);
        this.bookId = bookId;
        this.chapterList = chapterList;
        this.totalCoin = totalCoin;
    }

    @Override
    protected Object doWithAccount(Account account) throws Exception {
        StringBuilder ids = new StringBuilder();
        for (OnLineChapterInfo c : chapterList) {
            // Comma-separated with no trailing comma: chapters 11, 12 and 15 give "11,12,15", and
            // an empty list sends "".
            ids.append(ids.length() > 0 ? "," : "").append(c.getId());
        }
        try {
            Map<String, String> result = bookService.buyChapterList(account.name, getToken(), bookId, ids.toString(), totalCoin);
            // buyCoin is parsed as a float and truncated, so "45.0" and "45.9" both give 45; a
            // missing key makes parseFloat throw.
            totalCoin = (int) Float.parseFloat(result.get("buyCoin"));
            return result.get("downUrl");
        } catch (IOException e) {
            // Only I/O failures are wrapped as a network error; other exceptions from the service
            // pass through unchanged.
            throw new NetworkRequestException("网络错误", e);
        }
    }

    @Override
    public CHECK_LOGIN_LEVEL getCheckLoginLevel() {
        return CHECK_LOGIN_LEVEL.NORMAL;
    }

    public List<OnLineChapterInfo> getChapterList() {
        return chapterList;
    }

    /** The gold the purchase took. */
    public int getTotalCoin() {
        return totalCoin;
    }
}
