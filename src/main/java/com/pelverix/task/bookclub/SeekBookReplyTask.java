/*
 * Fetches one page of replies to a seek post from BookClubService, keeping the page index for the
 * result handler.
 */
package com.pelverix.task.bookclub;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.http.BookClubService;

/**
 * 求书帖的一页回复 (List&lt;SeekBookReply&gt;, 10条)
 */
public class SeekBookReplyTask extends BaseRoboAsyncTask {

    @Inject
    BookClubService bookClubService;

    private final String postId;
    private final int pageIndex;

    public SeekBookReplyTask(Context context, String postId, int pageIndex) {
        super(context);
        this.postId = postId;
        this.pageIndex = pageIndex;
    }

    /**
     * Lets the handler tell which page the returned list belongs to.
     */
    public int getPageIndex() {
        return pageIndex;
    }

    @Override
    public Object call() throws Exception {
        return bookClubService.getSeekBookReplies(postId, pageIndex);
    }
}
