/*
 * Fetches the praises of one post from BookClubService, passing the post id and the seek flag.
 */
package com.pelverix.task.bookclub;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.http.BookClubService;

/**
 * 点赞的用户 (List&lt;Praise&gt;), 最近的在前
 */
public class BookClubGetPraiseTask extends BaseRoboAsyncTask {

    @Inject
    BookClubService bookClubService;

    private final String targetId;
    /**
     * Forwarded unchanged to getPraises together with targetId.
     */
    private final boolean isSeek;

    public BookClubGetPraiseTask(Context context, String targetId, boolean isSeek) {
        super(context);
        this.targetId = targetId;
        this.isSeek = isSeek;
    }

    @Override
    public Object call() throws Exception {
        return bookClubService.getPraises(targetId, isSeek);
    }
}
