/*
 * Loads one page of the server's "author" list, with the author's name as the list value.
 */
package com.pelverix.task;

import android.content.Context;

/**
 * 作者的全部书籍
 */
public class BookListByAuthorNameTask extends BookPageLoadTask
{
    public BookListByAuthorNameTask(Context context, String authorName, int page)
    {
        super(context, "author", authorName, page);
    }
}
