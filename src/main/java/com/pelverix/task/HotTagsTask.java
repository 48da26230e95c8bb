/*
 * Fetches the hot tag list from BookService on the background task. Nothing is cached, and any
 * exception from the service propagates out of call.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.http.BookService;
import com.pelverix.model.BookTag;

import java.util.List;

public class HotTagsTask extends BaseRoboAsyncTask
{
    @Inject
    BookService bookService;

    @Override
    public Object call() throws Exception
    {
        return loadHotTags();
    }

    public HotTagsTask(Context context)
    {
        super(context);
    }

    protected List<BookTag> loadHotTags() throws Exception
    {
        return bookService.getHotTags();
    }
}
