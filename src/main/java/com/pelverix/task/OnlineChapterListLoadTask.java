/*
 * Gets a book's online chapter list, either from a JSON file cached at
 * PathUtil.getChapterInfoListPath or from BookService, and writes every server list back to that
 * file. call() always forces the server fetch. The static loadChapters lets other tasks reuse the
 * cache by passing forceUpdate false.
 */
package com.pelverix.task;

import android.content.Context;

import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.IOUtil;
import com.google.gson.reflect.TypeToken;
import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.http.BookService;
import com.pelverix.model.OnLineChapterInfo;
import com.pelverix.util.PathUtil;

import java.io.File;
import java.util.List;

/**
 * 在线书的章节列表: 从服务器取, 存到书的在线目录
 */
public class OnlineChapterListLoadTask extends BaseRoboAsyncTask<List<OnLineChapterInfo>>
{
    @Inject
    BookService bookService;

    private final String bookId;

    public OnlineChapterListLoadTask(Context context, String bookId)
    {
        super(context);
        this.bookId = bookId;
    }

    @Override
    public List<OnLineChapterInfo> call() throws Exception
    {
        return loadChapters(bookService, bookId, true);
    }

    /** 本地存的列表; 没有或 forceUpdate 时从服务器取并保存. tmpChapterIndex 为章节序号 (不算卷名行) */
    public static List<OnLineChapterInfo> loadChapters(BookService bookService, String bookId, boolean forceUpdate) throws Exception
    {
        // The cached file is read only when the caller allows it; a missing file falls through to
        // the server.
        String path = PathUtil.getChapterInfoListPath(bookId);
        if (!forceUpdate && new File(path).isFile())
        {
            return GsonUtil.getGson().fromJson(IOUtil.getFileForText(path), new TypeToken<List<OnLineChapterInfo>>() {}.getType());
        }
        List<OnLineChapterInfo> list = bookService.getOnLineChapterList(bookId);
        int index = 0;
        for (OnLineChapterInfo c : list)
        {
            c.setTmpChapterIndex(index);
            // Rows of type 1 take the current index but don't advance it. With types 1,0,0,1,0 the
            // indices come out as 0,0,1,2,2.
            index += c.getType() == 1 ? 0 : 1;
        }
        // The list is saved after numbering, so a later cached read returns the same
        // tmpChapterIndex values.
        IOUtil.saveFileForText(path, GsonUtil.getGson().toJson(list));
        return list;
    }
}
