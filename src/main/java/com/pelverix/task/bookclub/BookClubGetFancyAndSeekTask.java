/*
 * Background task that returns the map of integer counts from BookClubService.getFancyAndSeek
 * unchanged; call delegates straight to getFancyAndSeek, and any exception propagates.
 */
package com.pelverix.task.bookclub;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.http.BookClubService;

import java.util.HashMap;

public class BookClubGetFancyAndSeekTask extends BaseRoboAsyncTask<HashMap<String, Integer>> {


    @Inject
    BookClubService bookClubService;

    @Override
    public HashMap<String, Integer> call() throws Exception {
        return getFancyAndSeek();
    }

    public BookClubGetFancyAndSeekTask(Context context) {
        super(context);
    }

    protected HashMap<String, Integer> getFancyAndSeek() throws Exception
    {
        return bookClubService.getFancyAndSeek();
    }
}
