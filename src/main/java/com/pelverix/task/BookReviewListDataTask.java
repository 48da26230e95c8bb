/*
 * Fetches one page of reviews from the book club service and returns it as an untyped Object. It
 * keeps the page index so callers can tell which page a result answers.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.http.BookClubService;

/**
 * 书评广场的一页书评 (List&lt;BookReviewInfo&gt;, 25条), 最新的在前
 */
public class BookReviewListDataTask extends BaseRoboAsyncTask {

    @Inject
    BookClubService bookClubService;

    private final int pageIndex;

    public BookReviewListDataTask(Context context, int pageIndex) {
        super(context);
        this.pageIndex = pageIndex;
    }

    /**
     * Lets the caller match a finished result to the page it asked for.
     */
    public int getPageIndex() {
        return pageIndex;
    }

    @Override
    public Object call() throws Exception {
        return bookClubService.getBookReviews(pageIndex);
    }

    @Override
    protected boolean isShowProgress() {
        // No progress dialog while paging.
        return false;
    }
}
