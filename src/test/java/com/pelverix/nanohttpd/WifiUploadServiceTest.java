/*
 * Posts book files over HTTP to the upload page on localhost at WifiUploadService.PORT, the same
 * way a browser form would, then checks both the page's reply and the shelf grid. setUp launches
 * MainActivity, settles, and blocks in awaitThePort until refresh succeeds. Each test then posts
 * one file, settles so the import can reach the shelf, and reads the titles from the grid's
 * adapter.
 */
package com.pelverix.nanohttpd;

import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.ServerTest;
import com.pelverix.TestSupport;
import com.pelverix.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** WiFi传书: the page MainActivity keeps running on the app's own port takes a book file into the shelf. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class WifiUploadServiceTest extends ServerTest {

    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.settle();
        awaitThePort();
    }

    @Test
    public void aBookPostedFromABrowserAppearsOnTheShelf() throws Exception {
        String page = post("小王子.txt", "从前有一个小王子，他住在一颗小星球上。");
        assertTrue(page, page.contains("已导入《小王子》"));
        TestSupport.settle();
        assertTrue(shelfTitles().toString(), shelfTitles().contains("小王子"));
    }

    @Test
    public void aFileThatIsNoBookIsRefusedAndTheShelfStaysAsItWas() throws Exception {
        String page = post("setup.exe", "MZ");
        assertTrue(page, page.contains("不支持的文件格式: setup.exe"));
        TestSupport.settle();
        assertFalse(shelfTitles().toString(), shelfTitles().contains("setup"));
    }

    /** MainActivity started the page on the app's own port; while another test process holds that port, try again. */
    private static void awaitThePort() throws Exception {
        // Makes up to 601 attempts, half a second apart, which is about five minutes. On the last
        // attempt the IOException is rethrown, so the test fails with the port error.
        for (int i = 0; ; i++) {
            try {
                WifiUploadService.refresh(RuntimeEnvironment.getApplication());
                return;
            } catch (IOException e) {
                if (i == 600) {
                    throw e;
                }
                Thread.sleep(500);
            }
        }
    }

    /** A browser's form post (multipart, field "file") to the page. */
    private static String post(String fileName, String content) throws Exception {
        // HttpURLConnection defaults to GET; setDoOutput together with writing a body makes the
        // request a POST.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + WifiUploadService.PORT + "/").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=XyZ");
        // The boundary XyZ in the header must match the --XyZ delimiters, and the closing --XyZ--
        // ends the body. The part's filename is what the reply names when it refuses a format.
        String body = "--XyZ\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + fileName + "\"\r\n"
                + "Content-Type: application/octet-stream\r\n\r\n" + content + "\r\n--XyZ--\r\n";
        try (OutputStream out = c.getOutputStream()) {
            // Encoded as UTF-8, the same charset used to decode the reply below, so the Chinese
            // name and text arrive intact.
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream page = new ByteArrayOutputStream();
        // Reading the input stream completes the request. An error status would throw an
        // IOException here instead of returning the page.
        try (InputStream in = c.getInputStream()) {
            in.transferTo(page);
        }
        return page.toString("UTF-8");
    }

    private List<String> shelfTitles() {
        AbsListView grid = (AbsListView) main.findViewById(R.id.home_fg_shelf_grid);
        List<String> titles = new ArrayList<String>();
        // Builds each item's view from the adapter instead of reading on-screen children, so items
        // outside the visible grid are counted too.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View row = grid.getAdapter().getView(i, null, grid);
            titles.add(((TextView) row.findViewById(R.id.home_item_shelf_book_title)).getText().toString());
        }
        return titles;
    }
}
