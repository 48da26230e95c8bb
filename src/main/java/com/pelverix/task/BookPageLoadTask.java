package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.http.BookService;
import com.pelverix.model.Book;

import java.util.List;

/**
 * One page of a server book list: kind names the list (search, rank, tag, ...), value picks it.
 * The list screens show their own progress, so the task shows none.
 */
public abstract class BookPageLoadTask extends BaseRoboAsyncTask<List<Book>>
{
    @Inject
    BookService bookService;

    protected final String kind;
    protected final String value;
    private final int page;

    public BookPageLoadTask(Context context, String kind, String value, int page)
    {
        super(context);
        this.kind = kind;
        this.value = value;
        this.page = page;
    }

    public int getPage()
    {
        return page;
    }

    @Override
    public List<Book> call() throws Exception
    {
        return bookService.getBooks(kind, value, null, page);
    }

    @Override
    protected boolean isShowProgress()
    {
        return false;
    }
}
