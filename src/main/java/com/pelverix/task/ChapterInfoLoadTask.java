/*
 * Builds a book's table of contents in the background. An online book takes its chapter list from
 * OnlineChapterListLoadTask, honouring the refresh flag, and turns each entry into a display row
 * with its stored index. Its reading chapters are built separately by toChapters. A local book
 * reads and splits its text, and the same chapters serve as both lists.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.core.ChapterInfo;
import com.pelverix.core.old.BaseReaderHelper;
import com.pelverix.http.BookService;
import com.pelverix.model.Book;
import com.pelverix.model.OnLineChapterInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 目录: 显示用的行 (在线书含卷名行) 与阅读用的章节; 在线书 forceRefresh 时从服务器重取
 */
public class ChapterInfoLoadTask extends BaseRoboAsyncTask<ArrayList<ChapterInfo>>
{
    @Inject
    BookService bookService;

    private final Book book;
    private final boolean refresh;
    /**
     * Set only by call(), so it is null until the task has run.
     */
    private List<ChapterInfo> chapters;

    public ChapterInfoLoadTask(Context context, Book book, boolean forceRefresh)
    {
        super(context);
        this.book = book;
        this.refresh = forceRefresh;
    }

    @Override
    protected boolean isShowProgress()
    {
        return false;
    }

    @Override
    public ArrayList<ChapterInfo> call() throws Exception
    {
        ArrayList<ChapterInfo> rows = new ArrayList<ChapterInfo>();
        if (book.getBookType() == Book.BookType.ONLINE)
        {
            List<OnLineChapterInfo> list = OnlineChapterListLoadTask.loadChapters(bookService, book.getBookID(), refresh);
            for (OnLineChapterInfo c : list)
            {
                rows.add(new ChapterInfo(c, c.getTmpChapterIndex()));
            }
            chapters = BaseReaderHelper.toChapters(list);
        }
        else
        {
            chapters = BaseReaderHelper.splitChapters(BaseReaderHelper.readText(book));
            // For local books, the rows and the chapters list hold the same objects.
            rows.addAll(chapters);
        }
        return rows;
    }

    public boolean isRefresh()
    {
        // Lets the caller tell whether this result came from a forced refresh.
        return refresh;
    }

    /** 阅读用的章节 (不含卷名行) */
    public List<ChapterInfo> getChapters()
    {
        return chapters;
    }
}
