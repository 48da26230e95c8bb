/*
 * Imports local files into the shelf one by one in the background: each file becomes a Book saved
 * through BookDao, and after each save a progress message goes to the handler. The book id is the
 * MD5 of the path, so the same path always maps to the same id, while md5BookId hashes the file's
 * content. Callers either use execute or invoke call directly on their own thread, as the upload
 * server does.
 */
package com.pelverix.task;

import android.content.Context;
import android.os.Handler;

import com.core.sdk.utils.MD5Util;
import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.db.BookDao;
import com.pelverix.model.Book;


import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 把本机文件导入书架: 书名取文件名, 格式按扩展名, 阅读时读原文件. 每本导入后向 handler 发消息
 * (what 1, obj "进度文字#文件路径", arg1 - arg2 = 还剩的本数)
 */
public class BookImportTaskNew extends BaseRoboAsyncTask<Void>
{
    @Inject
    BookDao bookDao;

    private final List<File> files;
    private final Handler progressHandler;

    public BookImportTaskNew(Context context, List<File> files, Handler progressHandler)
    {
        super(context);
        // Copies the list, so later changes by the caller do not affect an import that is running.
        this.files = new ArrayList<File>(files);
        this.progressHandler = progressHandler;
    }

    @Override
    protected boolean isShowProgress()
    {
        return false;
    }

    @Override
    public Void call() throws Exception
    {
        for (int i = 0; i < files.size(); i++)
        {
            File f = files.get(i);
            String path = f.getAbsolutePath();
            String name = f.getName();
            int dot = name.lastIndexOf('.');
            // The extension is taken after the last dot and upper-cased, so "Tale.epub" gives EPUB
            // and the title Tale.
            String ext = name.substring(dot + 1).toUpperCase();
            Book book = new Book(MD5Util.toMd5(path), name.substring(0, dot), "", null, path, "", Book.FROM_IMPORT);
            // Only PDF, EPUB, UMD and EBK2 keep their own format; any other extension, TXT
            // included, is stored as TXT.
            book.setBookFormat(ext.equals("PDF") || ext.equals("EPUB") || ext.equals("UMD") || ext.equals("EBK2") ? ext : Book.BookType.TXT.name());
            book.setTmpImportFilePath(path);
            book.setMd5BookId(MD5Util.toMd5(f));
            book.setBookSize(f.length());
            book.setDownloadTime(System.currentTimeMillis());
            bookDao.saveBook(book);
            // arg1 is the total and arg2 the count done so far: with 3 files, after the second
            // save arg1 is 3, arg2 is 2 and the text ends "(2/3)#" plus the path.
            progressHandler.obtainMessage(1, files.size(), i + 1, "已导入《" + book.getBookTitle() + "》(" + (i + 1) + "/" + files.size() + ")#" + path)
                    .sendToTarget();
        }
        return null;
    }
}
