/*
 * Watches one download started from web search and turns its callbacks into user feedback on the
 * main thread. Every callback goes through toast. A message alone is shown as a toast. A file of a
 * book type is imported through BookImportTaskNew; once it is saved, a toast announces it and
 * onDoneEvent follows. The bundle supplies the file name for the created and error messages.
 */
package com.pelverix.task;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.core.sdk.core.BaseApplication;
import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.UITask;
import com.core.sdk.task.Task;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.base.SupperApplication;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Follows a file download of the web search (bundle: url, file_name, save_path). A finished book
 * file is imported into the shelf and onDoneEvent is sent (the shelf reloads); an archive stays
 * in the download folder.
 */
public class ALLIntentSearchWatcher extends BaseDownloadWatcher<String> {

    /**
     * Lower-case extensions treated as books; any other download, such as an archive, is only
     * reported along with its folder.
     */
    private static final List<String> BOOK_TYPES = Arrays.asList("txt", "pdf", "epub", "umd", "ebk2");

    private final Bundle bundle;
    private final Context context;
    private final BaseEvent onDoneEvent;

    public ALLIntentSearchWatcher(Bundle bundle, Activity activity, BaseEvent onDoneEvent) {
        this.bundle = bundle;
        // Keeps the application context, so the watcher holds no reference to the activity after
        // it closes.
        this.context = activity.getApplicationContext();
        this.onDoneEvent = onDoneEvent;
    }

    @Override
    public void onSuccess(String taskId, String savePath) {
        final File file = new File(savePath);
        final String name = file.getName();
        // Takes the text after the last dot and lower-cases it: "book.EPUB" gives epub and counts
        // as a book, "data.zip" does not; a name with no dot is compared whole.
        final boolean book = BOOK_TYPES.contains(name.substring(name.lastIndexOf('.') + 1).toLowerCase());
        // Exactly one of the two arguments is non-null, and that is how toast chooses between
        // showing a message and importing.
        toast(book ? null : name + "已下载到" + file.getParent(), book ? file : null);
    }

    @Override
    public void onError(String taskId, Throwable error) {
        toast(bundle.getString("file_name") + "下载失败", null);
    }

    @Override
    public void onCreated(Task task) {
        toast(bundle.getString("file_name") + "已加入到下载列表", null);
    }

    @Override
    public int getType() {
        return 1;
    }

    @Override
    public boolean isDisabled() {
        return false;
    }

    /** On the main thread: shows msg, or imports bookFile into the shelf and sends onDoneEvent. */
    private void toast(final String msg, final File bookFile) {
        // The work is posted to the UI thread, because the toasts and the import start belong
        // there whichever thread delivers the callback.
        SupperApplication.getInstance().postRunOnUi(new UITask(context) {
            @Override
            public void run() {
                if (bookFile == null) {
                    ToastUtil.show(getContext(), msg);
                    return;
                }
                // execute runs the import in the background. The toast and onDoneEvent come only
                // after it succeeds, so the shelf reloads with the book already saved.
                new BookImportTaskNew(getContext(), Collections.singletonList(bookFile), new Handler(Looper.getMainLooper())) {
                    @Override
                    protected void onSuccess(Void v) throws Exception {
                        super.onSuccess(v);
                        ToastUtil.show(getContext(), bookFile.getName() + "已下载并导入书架");
                        BaseApplication.getDefaultMessageSender().sendEvent(onDoneEvent);
                    }
                }.execute();
            }
        });
    }
}
