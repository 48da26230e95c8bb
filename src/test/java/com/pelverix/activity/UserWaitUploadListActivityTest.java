/*
 * Checks the waiting-for-upload list of books imported on the phone: a selected book is uploaded
 * and moves to the uploads list, while a book whose file has vanished fails and stays. setUp
 * registers and logs in a user, writes one new text file, copies a book the server already holds,
 * imports both through BookImportTaskNew and opens the list. upload selects the first row, taps
 * the upload bar and settles until the upload's work has run.
 */
package com.pelverix.activity;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.ListView;

import com.pelverix.R;
import com.pelverix.ServerTest;
import com.pelverix.TestSupport;
import com.pelverix.task.BookImportTaskNew;
import com.pelverix.util.PathUtil;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** 待上传的书: a book imported on this phone is uploaded (in parts) and leaves the waiting list. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class UserWaitUploadListActivityTest extends ServerTest {

    private File file;
    private Activity waiting;

    @Before
    public void setUp() throws Exception {
        server.store.register("reader01", "secret", "书虫");
        TestSupport.logIn("reader01", "secret");
        // a 100 KB book imported from the phone's storage: two upload parts
        file = new File(PathUtil.getAppRootDir(), "山间小记.txt");
        StringBuilder text = new StringBuilder();
        // Appends the 10-character sentence until there are 34000 characters. Each character takes
        // 3 bytes in UTF-8, so the file is 102000 bytes, the two parts noted above.
        while (text.length() < 34000) {
            text.append("山间的小路弯弯曲曲。");
        }
        FileUtils.writeStringToFile(file, text.toString(), StandardCharsets.UTF_8);
        // and a copy of a book the server has (same file, other name): not for upload
        File copy = new File(PathUtil.getAppRootDir(), "雨巷副本.txt");
        // Takes the first book in the server's store and copies its file, so the import sees
        // content the server already has under another name.
        String url = server.store.list("books").getAsJsonArray().get(0).getAsJsonObject().get("bookURL").getAsString();
        FileUtils.copyFile(new File("stubs/server/data", url), copy);
        // call() runs the import directly on the test thread, with a handler bound to the main
        // looper.
        new BookImportTaskNew(RuntimeEnvironment.getApplication(), Arrays.asList(file, copy), new Handler(Looper.getMainLooper())).call();
        waiting = open();
    }

    private static Activity open() throws Exception {
        Activity waiting = Robolectric.buildActivity(UserWaitUploadListActivity.class,
                UserWaitUploadListActivity.getStartIntent(RuntimeEnvironment.getApplication())).setup().get();
        TestSupport.settle();
        return waiting;
    }

    /** Selects the first book and taps the upload bar. */
    private void upload() throws Exception {
        ListView list = (ListView) waiting.findViewById(R.id.act_user_wait_upload_list_view);
        list.performItemClick(list.getChildAt(0), 0, 0);
        waiting.findViewById(R.id.act_user_wait_upload_describe_up_layout).performClick();
        TestSupport.settle();
    }

    @Test
    public void theSelectedBookIsUploadedLeavesTheListAndShowsInMyUploads() throws Exception {
        List<String> texts = TestSupport.texts(waiting);
        // Only the new book is listed, because the copy of the server's book is not counted.
        assertTrue(texts.toString(), texts.contains("共1本") && texts.contains("山间小记"));
        // Tapping upload with nothing selected is refused with a toast.
        waiting.findViewById(R.id.act_user_wait_upload_describe_up_layout).performClick();
        assertEquals("请至少选择一本上传的书籍!", ShadowToast.getTextOfLatestToast());

        upload();
        // After upload, the book leaves the waiting list, appears under my uploads, and a freshly
        // opened waiting list reports none left.
        assertFalse(TestSupport.texts(waiting).toString(), TestSupport.texts(waiting).contains("山间小记"));
        Activity uploads = Robolectric.buildActivity(UserUploadListActivity.class, UserUploadListActivity.createIntent(waiting)).setup().get();
        TestSupport.settle();
        assertTrue(TestSupport.texts(uploads).toString(), TestSupport.texts(uploads).contains("山间小记"));
        assertTrue(TestSupport.texts(open()).contains("暂无可上传书籍"));
    }

    @Test
    public void aBookWhoseFileIsGoneFailsStaysListedAndIsUnselected() throws Exception {
        // Deleting the file before upload makes the upload fail; the row stays, marked failed, and
        // its checkbox is cleared.
        assertTrue(file.delete());
        upload();
        List<String> texts = TestSupport.texts(waiting);
        assertTrue(texts.toString(), texts.contains("山间小记") && texts.contains("上传失败"));
        ListView list = (ListView) waiting.findViewById(R.id.act_user_wait_upload_list_view);
        assertFalse(((android.widget.CheckBox) list.getChildAt(0).findViewById(R.id.item_user_upload_list_check)).isChecked());
    }
}
