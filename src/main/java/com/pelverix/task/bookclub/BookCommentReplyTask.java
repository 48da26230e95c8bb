/*
 * Fetches one page of replies to a book comment from BookClubService, keeping the page index for
 * the result handler.
 */
package com.pelverix.task.bookclub;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.http.BookClubService;

/**
 * 书籍点评的一页回复 (List&lt;BookCommentReply&gt;, 10条)
 */
public class BookCommentReplyTask extends BaseRoboAsyncTask {

    @Inject
    BookClubService bookClubService;

    private final String commentId;
    private final int pageIndex;

    public BookCommentReplyTask(Context context, String commentId, int pageIndex) {
        super(context);
        this.commentId = commentId;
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
        return bookClubService.getCommentReplies(commentId, pageIndex);
    }
}
