/*
 * Runs as a queued Task. sendUploadEvent builds an event that names this class and carries the
 * watcher, with a copy of the book as the "data" param. doInBackground takes the book from
 * getExtraInfo(), loads the whole file into memory and hashes it. It then sends the file in 64 KiB
 * Base64 slices, and each call carries the total size and the slice's offset. Progress is
 * published after each slice, and the id returned by the last call is the result.
 */
package com.pelverix.task;

import android.util.Base64;

import com.core.sdk.core.MessageSendListener;
import com.core.sdk.task.IWatcherCallback;
import com.core.sdk.task.Task;
import com.core.sdk.task.TaskEvent;
import com.core.sdk.task.TaskService;
import com.core.sdk.utils.IOUtil;
import com.core.sdk.utils.MD5Util;
import com.pelverix.http.BookSeriesService;
import com.pelverix.model.Book;
import com.pelverix.model.User;
import com.pelverix.util.PathUtil;
import com.pelverix.util.ShareRefrenceUtil;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.concurrent.CancellationException;

/**
 * 上传一本本地导入的书: 文件按段发给服务器, 进度按已发送的字节; 结果为服务器上的书籍 id
 */
public class BookUploadRoboTask extends Task {

    /**
     * Raw bytes per slice before Base64 encoding; the encoded text is about a third larger.
     */
    private static final int PART_SIZE = 64 * 1024;

    @Override
    protected Object doInBackground() throws Exception {
        Book book = (Book) getExtraInfo();
        // 与 LoadUserWaitUploadBookList 相同: 先找 PDF v2 的文件, 再找导入时的文件
        String path = PathUtil.getPdfV2BookPath(book);
        File file = new File(IOUtil.fileExist(path) ? path : book.getTmpImportFilePath());
        String md5 = MD5Util.toMd5(file);
        byte[] data = FileUtils.readFileToByteArray(file);
        User user = ShareRefrenceUtil.getUser();
        BookSeriesService service = new BookSeriesService();
        String bookId;
        int offset = 0;
        // A do-while, so an empty file still makes one call with length 0 and yields a book id.
        do {
            // Cancellation is checked only between slices, so a slice already being sent finishes
            // first.
            if (getStatus() == Status.CANCELED) {
                throw new CancellationException("任务" + getName() + "已取消。");
            }
            int len = Math.min(PART_SIZE, data.length - offset);
            bookId = service.uploadBookPart(user.getUserID(), user.getLgaxy(), md5, book, data.length, offset,
                    Base64.encodeToString(data, offset, len, Base64.NO_WRAP));
            offset += len;
            Progress progress = new Progress();
            progress.setCurrent(offset);
            progress.setTotal(data.length);
            // Example: after the first 65536 bytes of a 100000-byte file, 65536*100/100000 gives
            // 65. The long multiply avoids int overflow, and an empty file reports 100.
            progress.setScale(data.length == 0 ? 100 : (int) (offset * 100L / data.length));
            setProgress(progress);
        } while (offset < data.length);
        return bookId;
    }

    /**
     * 发送上传消息: 任务 id 为书的 id, 书作为任务数据 (同 BookDownloadRoboTask.sendDownloadEvent)
     */
    public static <T> void sendUploadEvent(MessageSendListener sender, IWatcherCallback<T> callback, Book book) {
        TaskEvent event = new TaskEvent(TaskService.LOCATION);
        event.setTaskId(book.getBookID());
        event.setTaskName(book.getBookTitle());
        event.setClazz(BookUploadRoboTask.class);
        event.setOperatorFlags(22);
        event.setTaskFlags(32);
        HashMap<String, Serializable> params = new HashMap<String, Serializable>();
        params.put("data", book.clone());
        event.setParams(params);
        // An upload is never retried by the queue.
        event.setMaxRetryCount(0);
        event.setWatcher(callback);
        sender.sendEvent(event);
    }
}
