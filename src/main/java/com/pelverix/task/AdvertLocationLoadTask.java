/*
 * Fetches the advert slots from BookService in the background and returns them as the task's
 * result.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.http.BookService;
import com.pelverix.model.AdvertLocation;

/**
 * 各广告位(分类页、发现页)的广告, loaded in the background.
 */
public class AdvertLocationLoadTask extends BaseRoboAsyncTask<AdvertLocation>
{
    @Inject
    BookService bookService;

    public AdvertLocationLoadTask(Context context)
    {
        super(context);
    }

    @Override
    public AdvertLocation call() throws Exception
    {
        return bookService.getAdvertLocation();
    }

    @Override
    protected boolean isShowProgress()
    {
        // Runs without a progress dialog, so loading ads never covers the screen.
        return false;
    }
}
