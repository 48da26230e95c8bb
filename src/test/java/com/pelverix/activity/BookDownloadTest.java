/*
 * Tests the details page's read button against the local server for three kinds of book. A
 * catalogue book is downloaded to the shelf through BookDao. A serialised paid book fetches only
 * its free chapter and opens online. Two failures, a missing book file with no network and a key
 * the server refuses, leave nothing on the shelf. download is shared with other tests: it opens a
 * book's details, taps the read button and waits for the download to finish. bookDao reads the
 * shelf through the app's RoboGuice injector.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.ServerTest;
import com.pelverix.TestSupport;
import com.pelverix.db.BookDao;
import com.pelverix.model.Book;
import com.pelverix.util.PathUtil;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import roboguice.RoboGuice;

import server.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** From the details page: a catalogue book downloaded to the shelf, a serialised paid book read online, a refused key. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class BookDownloadTest extends ServerTest {

    static BookDao bookDao() {
        // Gets the same BookDao instance the app uses, so the tests read the shelf as the app
        // wrote it.
        return RoboGuice.getInjector(RuntimeEnvironment.getApplication()).getInstance(BookDao.class);
    }

    /** Opens the book's details, taps 免费下载 and waits for the download: the book is then on the shelf. */
    static BookDetailsActivity download(String bookId, String title) throws Exception {
        BookDetailsActivity a = TestSupport.start(BookDetailsActivity.class, BookDetailsActivity.newIntentById(RuntimeEnvironment.getApplication(), bookId, title));
        a.findViewById(R.id.act_book_details_read_tv).performClick();
        TestSupport.settle();
        return a;
    }

    @Test
    public void catalogueBookIsDownloadedToTheShelfAndOpensInTheReader() throws Exception {
        BookDetailsActivity a = TestSupport.start(BookDetailsActivity.class, BookDetailsActivity.newIntentById(RuntimeEnvironment.getApplication(), "1001", "雨巷书店"));
        TextView read = (TextView) a.findViewById(R.id.act_book_details_read_tv);
        assertEquals("作者: 林默", ((TextView) a.findViewById(R.id.act_book_details_author_tv)).getText().toString());
        // Before the download the button offers a free download; after it, the same button offers
        // reading.
        assertEquals("免费下载", read.getText().toString());

        read.performClick();
        TestSupport.settle();
        assertEquals("《雨巷书店》已下载到书架", ShadowToast.getTextOfLatestToast());
        assertEquals("开始阅读", read.getText().toString());
        Book shelved = bookDao().getBook("1001");
        assertEquals("雨巷书店", shelved.getBookTitle());

        // The shelf on the main screen lists the book once it is downloaded.
        assertTrue(TestSupport.texts(TestSupport.start(MainActivity.class, null)).contains("雨巷书店"));

        // A second tap on the now-downloaded book starts the reader rather than another download.
        read.performClick();
        Intent reader = Shadows.shadowOf(a).getNextStartedActivity();
        assertEquals(BookReadingActivityNew.class.getName(), reader.getComponent().getClassName());
        // The reader receives the book itself as a serialised extra under the key "book".
        assertEquals("1001", ((Book) reader.getSerializableExtra("book")).getBookID());
    }

    /** A serialised paid book is read online: its free chapter comes from the server, the paid ones are left. */
    @Test
    public void serialisedPaidBookLoadsItsFreeChapterAndOpensOnline() throws Exception {
        BookDetailsActivity a = TestSupport.start(BookDetailsActivity.class, BookDetailsActivity.newIntentById(RuntimeEnvironment.getApplication(), "2002", "星海炼心"));
        TextView read = (TextView) a.findViewById(R.id.act_book_details_read_tv);
        // A serialised paid book offers a free trial read instead of a download.
        assertEquals("免费试读", read.getText().toString());

        read.performClick();
        TestSupport.settle();
        assertTrue(new File(PathUtil.getOnlineDatPath("2002", "1")).isFile());
        // Chapter 1 is free and fetched; chapter 2 is paid and must not be.
        assertFalse(new File(PathUtil.getOnlineDatPath("2002", "2")).exists());
        // The book is stored as an ONLINE type, so the reader loads chapters from the server on
        // demand.
        assertEquals(Book.BookType.ONLINE, bookDao().getBook("2002").getBookType());
        BookReadingActivityNew r = TestSupport.follow(a, BookReadingActivityNew.class);
        String page = BookReadingTest.pageText(r);
        assertTrue(page, page.startsWith("北冥城的孩子六岁要测灵根"));
    }

    /** The book's file is gone from the server and the phone has lost its network before the retries: that failure is shown, nothing reaches the shelf. */
    @Test
    public void aFailedDownloadWithNoNetworkForTheRetriesSavesNothing() throws Exception {
        // A private copy of the stub data, so deleting a book file below leaves the shared stubs
        // intact for other tests.
        File data = Files.createTempDirectory("data").toFile();
        FileUtils.copyDirectory(new File("stubs/server/data"), data);
        // The shared server is replaced by one serving the copy, and the app is pointed at the new
        // one.
        server.stop();
        server = Server.start(0, data);
        TestSupport.pointAppAt(server);
        assertTrue(new File(data, "books/1003.yltxt").delete());
        // With no active network, the retries after the failed fetch cannot reach the server,
        // which produces the network-unavailable message.
        Shadows.shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        download("1003", "楼顶的菜园");
        assertEquals("下载失败,网络不可用,书籍下载失败", ShadowToast.getTextOfLatestToast());
        assertNull(bookDao().getBook("1003"));
        // Deletes the temporary copy; deleteQuietly raises no error if removal fails.
        FileUtils.deleteQuietly(data);
    }

    /** A book the server no longer knows: its key is refused, nothing reaches the shelf. */
    @Test
    public void refusedKeyFailsWithTheServersMessage() throws Exception {
        // A Book built on the device with an id the server does not know, so the server refuses
        // its key.
        Book gone = new Book("9999", "下架的书", "", null, "books/9999.yltxt", "", Book.FROM_DOWNLOAD);
        BookDetailsActivity a = TestSupport.start(BookDetailsActivity.class, BookDetailsActivity.newIntent(RuntimeEnvironment.getApplication(), gone));
        TextView read = (TextView) a.findViewById(R.id.act_book_details_read_tv);
        assertEquals("免费下载", read.getText().toString());

        read.performClick();
        TestSupport.settle();
        assertEquals("下载失败,书籍密钥无效", ShadowToast.getTextOfLatestToast());
        // After the refusal the button still offers the download, so the user can try again.
        assertEquals("免费下载", read.getText().toString());
        assertNull(bookDao().getBook("9999"));
    }
}
