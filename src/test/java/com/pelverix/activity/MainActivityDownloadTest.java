/*
 * Tests MainActivity.downloadFile after startServices. A book file served by the test server is
 * downloaded and compared byte for byte with the file under stubs/server/data, and a path the
 * server lacks is checked to fail. Both runs expect a toast that names the file, and expect that
 * TaskService's poll task map no longer holds the target path once settled.
 */
package com.pelverix.activity;

import com.core.sdk.task.TaskService;
import com.pelverix.ServerTest;
import com.pelverix.TestSupport;
import com.pelverix.http.HttpService;
import com.pelverix.util.PathUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** MainActivity.downloadFile queues a DownloadFileTask in TaskService's pool; its watcher reports. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class MainActivityDownloadTest extends ServerTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startServices();
    }

    @Test
    public void downloadSavesTheServerFileAndTheWatcherHearsIt() throws Exception {
        // Takes the server's URL for book 1001, so the target's name and the expected bytes both
        // come from the same relative path.
        String url = server.store.booksByIds("1001").get(0).get("bookURL").getAsString();
        File target = new File(PathUtil.getConfDir(), "dl/" + new File(url).getName());
        MainActivity.downloadFile(HttpService.getFullUrl(url), target, null);
        TestSupport.settle();
        // The saved file must equal the server's data file at that path.
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/data", url).toPath()), Files.readAllBytes(target.toPath()));
        assertTrue(ShadowToast.showedToast(target.getName() + "已加入到下载列表"));
        assertFalse(TaskService.isExistsFromPollTaskMap(target.getAbsolutePath()));
    }

    @Test
    public void missingFileEndsInTheErrorPath() throws Exception {
        File target = new File(PathUtil.getConfDir(), "dl/none.txt");
        MainActivity.downloadFile(HttpService.getFullUrl("books/none.txt"), target, null);
        TestSupport.settle();
        // A path the server lacks ends in the 下载失败 toast and leaves no file at the target.
        assertTrue(ShadowToast.showedToast("none.txt下载失败"));
        assertFalse(target.exists());
        assertFalse(TaskService.isExistsFromPollTaskMap(target.getAbsolutePath()));
    }
}
