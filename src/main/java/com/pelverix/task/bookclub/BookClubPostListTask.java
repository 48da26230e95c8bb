/*
 * Loads one page of book club posts, choosing the service call by kind and passing value and page
 * through.
 */
package com.pelverix.task.bookclub;

import android.content.Context;

import com.core.sdk.ui.adapter.AdapterEntity;
import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.http.BookClubService;

import java.util.List;

/**
 * 一页书友会帖子 (10条), 最新的在前. kind: "book" 一本书的点评 (value = 书籍ID), "good" 精品区点评,
 * "mine" 某用户的点评 (value = 用户ID), "seek" 求书帖 (value = 用户ID, 为空时全部).
 */
public class BookClubPostListTask extends BaseRoboAsyncTask<List<? extends AdapterEntity>> {

    @Inject
    BookClubService bookClubService;

    private final String kind;
    private final String value;
    private final int page;

    public BookClubPostListTask(Context context, String kind, String value, int page) {
        super(context);
        this.kind = kind;
        this.value = value;
        this.page = page;
    }

    /**
     * Lets the result handler tell which page the returned list belongs to.
     */
    public int getPage() {
        return page;
    }

    @Override
    public List<? extends AdapterEntity> call() throws Exception {
        // Only "seek" goes to getSeekBooks; every other kind, including a null one, is passed to
        // getComments as its kind parameter.
        return "seek".equals(kind) ? bookClubService.getSeekBooks(value, page) : bookClubService.getComments(kind, value, page);
    }

    @Override
    protected boolean isShowProgress() {
        return false;
    }
}
