/*
 * enqueueDownload packs the chapter, book id, user id and lgaxy into a TaskEvent and sends it
 * through the default message sender. When the task runs, doInBackground reads those params back
 * and asks a new BookService for the chapter's text using the account values. It writes the text
 * to the chapter's dat path under the book and returns the chapter object.
 */
package com.pelverix.task;

import android.content.Context;

import com.core.sdk.core.BaseApplication;
import com.core.sdk.task.IWatcherCallback;
import com.core.sdk.task.Task;
import com.core.sdk.task.TaskEvent;
import com.core.sdk.task.TaskService;
import com.core.sdk.utils.IOUtil;
import com.pelverix.http.BookService;
import com.pelverix.model.OnLineChapterInfo;
import com.pelverix.util.PathUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 下载在线书的一章正文 (收费章节须已购买), 存到书的在线目录; 由 TaskService 排队运行
 */
public class ChapterDownloadTask extends Task
{
    @Override
    protected Object doInBackground() throws Exception
    {
        // The keys read here must match the ones enqueueDownload puts.
        Map<String, Serializable> p = getParams();
        OnLineChapterInfo chapter = (OnLineChapterInfo) p.get("data");
        String bookId = (String) p.get("bookId");
        // A paid chapter that has not been bought is refused by the server, and the exception ends
        // the task before any file is written.
        String content = new BookService().getChapterContent((String) p.get("userId"), (String) p.get("lgaxy"), bookId, chapter.getId());
        IOUtil.saveFileForText(PathUtil.getOnlineDatPath(bookId, chapter.getId()), content);
        return chapter;
    }

    /** 已在队列中的同一章只加上 watcher; downUrl 不用 (正文按账号取) */
    public static <T> void enqueueDownload(Context context, IWatcherCallback<T> watcher, OnLineChapterInfo chapter, String userId,
            String lgaxy, String downUrl, String bookId)
    {
        TaskEvent event = new TaskEvent(TaskService.LOCATION);
        // The task id joins the book id and chapter id with "_", so book 1001 chapter 7 gives
        // "1001_7". Repeated requests for one chapter share that id.
        event.setTaskId(bookId + "_" + chapter.getId());
        event.setTaskName(chapter.getName());
        event.setClazz(ChapterDownloadTask.class);
        event.setTaskFlags(16);
        HashMap<String, Serializable> params = new HashMap<String, Serializable>();
        params.put("data", chapter);
        params.put("bookId", bookId);
        params.put("userId", userId);
        params.put("lgaxy", lgaxy);
        event.setParams(params);
        event.setWatcher(watcher);
        BaseApplication.getDefaultMessageSender().sendEvent(event);
    }
}
