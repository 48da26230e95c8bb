/*
 * Fetches the rank genres from the book service in the background without a progress dialog. The
 * raw base task type makes the result an untyped Object, so callers have to cast it.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.http.BookService;

/**
 * 书库榜单页: 各类排行榜 (List&lt;RankGenre&gt;)
 */
public class BookLibraryRankGrenreTask extends BaseRoboAsyncTask {

    @Inject
    BookService bookService;

    public BookLibraryRankGrenreTask(Context context) {
        super(context);
    }

    @Override
    public Object call() throws Exception {
        return bookService.getRankGenres();
    }

    @Override
    protected boolean isShowProgress() {
        return false;
    }
}
