/*
 * Adds a serialized online book to the shelf. It refreshes the chapter list from the server, saves
 * each free chapter's text to its own file, marks the book as an online download and sends it to
 * SettingService for saving. Field changes are made on the object returned by book.clone().
 */
package com.pelverix.task.online;

import android.content.Context;

import com.core.sdk.core.BaseApplication;
import com.core.sdk.core.MessageSendListener;
import com.core.sdk.utils.IOUtil;
import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.http.BookService;
import com.pelverix.model.Book;
import com.pelverix.model.OnLineChapterInfo;
import com.pelverix.service.SettingService;
import com.pelverix.task.OnlineChapterListLoadTask;
import com.pelverix.util.PathUtil;

import java.io.File;

/**
 * 连载书加入书架: 取章节列表, 下载全部免费章节, 书以在线格式存入书架; 结果为 Boolean
 */
public class DownloadOnLineFreeBookTask extends BaseRoboAsyncTask<Object>
{
    /** 章节不能自动下载 (未下载, 收费未购) */
    public static final int DEFAULT_CODE = 1000;

    @Inject
    BookService bookService;

    private final Book book;
    private final String userId;
    private final String pwd;

    public DownloadOnLineFreeBookTask(Context context, Book book, String userId, String pwd)
    {
        super(context);
        this.book = book.clone();
        this.userId = userId;
        this.pwd = pwd;
    }

    @Override
    public Object call() throws Exception
    {
        String bookId = book.getBookID();
        // forceUpdate true makes each run fetch the current list and rewrite the cache.
        for (OnLineChapterInfo c : OnlineChapterListLoadTask.loadChapters(bookService, bookId, true))
        {
            String path = PathUtil.getOnlineDatPath(bookId, c.getId());
            // Skips type 1 rows, chapters priced above zero coins and chapters already saved, so a
            // rerun only downloads what is missing.
            if (c.getType() != 1 && c.getCoin() <= 0 && !new File(path).isFile())
            {
                // userId and pwd go with each content request.
                IOUtil.saveFileForText(path, bookService.getChapterContent(userId, pwd, bookId, c.getId()));
            }
        }
        book.setBookFormat(Book.BookType.ONLINE.name());
        book.setBookFrom(Book.FROM_DOWNLOAD);
        book.setDownloadTime(System.currentTimeMillis());
        book.setGroupId(-1);
        // Sends the book through the context when it is a MessageSendListener, and through the
        // application's default sender otherwise.
        SettingService.sendSaveBook(book, getContext() instanceof MessageSendListener ? (MessageSendListener) getContext()
                : BaseApplication.getDefaultMessageSender());
        // Returns true once every free chapter is saved; a failed download throws before the book
        // is sent.
        return true;
    }
}
