/*
 * createTask packs a url and save path into a TaskEvent and sends it to TaskService. When the pool
 * runs the task, doInBackground streams the response body to savePath plus "_tmp", checks for
 * cancellation on each chunk and reports progress on each change of percent. It then moves the
 * finished temp file onto savePath and returns the path, which the watcher receives in onSuccess.
 */
package com.core.sdk.extra.task;

import com.core.sdk.core.MessageSendListener;
import com.core.sdk.task.IWatcherCallback;
import com.core.sdk.task.Task;
import com.core.sdk.task.TaskEvent;
import com.core.sdk.task.TaskService;
import com.core.sdk.utils.HttpUtil;
import com.core.sdk.utils.OKHttpUtil;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.concurrent.CancellationException;

/** Pooled download of a url to a file; the watcher's onSuccess gets the saved path. */
public class DownloadFileTask extends Task {

    /** Queues the download with TaskService; the task id is the save path, its name the file name. */
    public static void createTask(MessageSendListener sender, IWatcherCallback watcher, String url, String savePath) {
        TaskEvent event = new TaskEvent(TaskService.LOCATION);
        // Watcher callbacks receive this id, so using the save path ties them to the destination
        // file.
        event.setTaskId(savePath);
        event.setTaskName(new File(savePath).getName());
        event.setClazz(DownloadFileTask.class);
        // 16 is the download flag described at TaskEvent.setTaskFlags.
        event.setTaskFlags(16);
        HashMap<String, Serializable> params = new HashMap<String, Serializable>();
        params.put("url", url);
        params.put("save_path", savePath);
        event.setParams(params);
        event.setWatcher(watcher);
        sender.sendEvent(event);
    }

    @Override
    protected Object doInBackground() throws Exception {
        String url = (String) getParams().get("url");
        String savePath = (String) getParams().get("save_path");
        File tempFile = new File(savePath + "_tmp");
        Response response = OKHttpUtil.execute(OKHttpUtil.buildRequest(url, HttpUtil.Method.GET, null, null), null);
        // A non-2xx status closes the body to free the connection and fails the task before any
        // file is written.
        if (!response.isSuccessful()) {
            response.body().close();
            throw new Exception("download failed, code=" + response.code() + ", url=" + url);
        }
        // contentLength is -1 when the server sends no length; the percent below then stays 0.
        long total = response.body().contentLength();
        InputStream is = response.body().byteStream();
        FileOutputStream fos = new FileOutputStream(tempFile);
        try {
            byte[] buf = new byte[8192];
            long received = 0;
            int len, scale = -1;
            while ((len = is.read(buf)) != -1) {
                // Cancellation is seen only between chunks; the throw passes through the finally
                // block, which closes both streams.
                if (getStatus() == Status.CANCELED) {
                    throw new CancellationException("任务" + getName() + "已取消。");
                }
                fos.write(buf, 0, len);
                received += len;
                // For example, 250000 of 1000000 bytes gives 25; progress is sent only when the
                // percent changes, so a known length yields at most 101 updates and an unknown one
                // only a single update at 0.
                int percent = total > 0 ? (int) (received * 100 / total) : 0;
                if (percent != scale) {
                    scale = percent;
                    Progress progress = new Progress();
                    progress.setCurrent((int) received);
                    progress.setTotal((int) total);
                    progress.setScale(percent);
                    setProgress(progress);
                }
            }
        } finally {
            fos.close();
            response.body().close();
        }
        File target = new File(savePath);
        // Any older file at savePath is removed first; a failed rename throws, so the task errors
        // and does not return a path with no file behind it.
        target.delete();
        if (!tempFile.renameTo(target)) {
            throw new Exception("cannot move download to " + savePath);
        }
        return savePath;
    }
}
