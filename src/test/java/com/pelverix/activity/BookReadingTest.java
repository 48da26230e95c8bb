/*
 * Drives the book reader under Robolectric with a paused main looper against the test server.
 * setUp downloads catalogue book 1001, and openReader builds the reader for it from the book DAO.
 * tap, openDir and pick act out a user's touches and the table-of-contents round trip, idling the
 * looper by hand after each one. The helpers are static so that BookmarkNoteTest can reuse them.
 * The tests compare the texts read off the CurlView with the book file as the server serves it.
 */
package com.pelverix.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.pelverix.R;
import com.pelverix.ServerTest;
import com.pelverix.TestSupport;
import com.pelverix.core.wdiget.CurlView;

import org.apache.commons.io.IOUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** Reading a downloaded catalogue book: first page, next page, the place kept, a chapter from the table of contents. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class BookReadingTest extends ServerTest {

    @Before
    public void setUp() throws Exception {
        // Each test needs the book stored locally, because openReader looks it up in the book DAO
        // by this id.
        BookDownloadTest.download("1001", "雨巷书店");
    }

    static ActivityController<BookReadingActivityNew> openReader(String bookId) throws Exception {
        // setup() runs create, start and resume, and settle then runs the queued work before any
        // page text is read.
        ActivityController<BookReadingActivityNew> c = Robolectric.buildActivity(BookReadingActivityNew.class,
                BookReadingActivityNew.newIntent(RuntimeEnvironment.getApplication(), BookDownloadTest.bookDao().getBook(bookId))).setup();
        TestSupport.settle();
        return c;
    }

    static String pageText(Activity reader) {
        // Reads the text of the page the CurlView is showing, so every assertion compares what is
        // on screen.
        return ((CurlView) reader.findViewById(R.id.act_book_reading_curl_view)).getCurPageInfo().getText();
    }

    /** A tap on the page at this fraction of its width (right side: next page, middle: menu). */
    static void tap(Activity reader, float x) throws Exception {
        // A DOWN and an UP are sent at the same point and time, half-way down the view. An x of
        // 0.9 lands on the right side, 0.1 on the left and 0.5 in the middle.
        View v = reader.findViewById(R.id.act_book_reading_curl_view);
        long t = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, v.getWidth() * x, v.getHeight() / 2f, 0));
        }
        // Five rounds of a 200 ms real sleep, each followed by idling the paused main looper, give
        // about a second for work posted after the touch to be queued and run.
        for (int i = 0; i < 5; i++) {
            Thread.sleep(200);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Opens the table of contents from the menu and picks the row; the reader gets the result. */
    static Activity openDir(Activity reader) throws Exception {
        // A middle tap brings up the menu before its table-of-contents button is clicked.
        tap(reader, 0.5f);
        reader.findViewById(R.id.act_book_reading_menu_dir).performClick();
        return TestSupport.follow(reader, BookDirActivity.class);
    }

    /** Taps the row; the table of contents finishes and the reader gets its result. */
    static void pick(Activity reader, Activity dir, int row) {
        ListView list = (ListView) dir.findViewById(R.id.act_book_dir_list_lv);
        // Rows are counted after any header views, so row 2 is the third chapter.
        int pos = list.getHeaderViewsCount() + row;
        list.performItemClick(null, pos, list.getItemIdAtPosition(pos));
        // Picking a row must finish the table of contents. Its result code and intent are then
        // handed to the reader through the shadow's receiveResult.
        assertTrue(dir.isFinishing());
        Shadows.shadowOf(reader).receiveResult(dir.getIntent(), Shadows.shadowOf(dir).getResultCode(), Shadows.shadowOf(dir).getResultIntent());
    }

    @Test
    public void readsTurnsKeepsItsPlaceAndJumpsToAChapter() throws Exception {
        // Fetches the book text as the server serves it, with newlines removed, so that two page
        // texts joined together can be matched as a prefix of it.
        String served = "http://127.0.0.1:" + server.getPort() + "/" + BookDownloadTest.bookDao().getBook("1001").getBookURL();
        String book = IOUtils.toString(new URL(served), StandardCharsets.UTF_8).replace("\n", "");
        ActivityController<BookReadingActivityNew> c = openReader("1001");
        String first = pageText(c.get());
        assertTrue(first, first.startsWith("第一章 雨天开门老街尽头有一家小书店"));

        tap(c.get(), 0.9f);
        String second = pageText(c.get());
        assertNotEquals(first, second);
        // The second page must continue exactly where the first ended, so together they form the
        // start of the book.
        assertTrue(second, book.startsWith(first + second));

        // Destroying and reopening the reader checks that the reading position was stored: the
        // fresh reader must open on the second page.
        c.pause().stop().destroy();
        TestSupport.settle();
        c = openReader("1001");
        assertEquals(second, pageText(c.get()));

        // Row 2 is the third chapter, so the page shown must start with that chapter's heading.
        pick(c.get(), openDir(c.get()), 2);
        assertTrue(pageText(c.get()), pageText(c.get()).startsWith("第三章 约定第二天她果然来了"));
    }

    /** Back on the first page stays there; forward on the last page of a downloaded book opens the recommendations. */
    @Test
    public void pageTurnsStopAtTheBooksEdges() throws Exception {
        Activity reader = openReader("1001").get();
        String first = pageText(reader);
        // A left tap on the first page shows a toast and leaves the page unchanged.
        tap(reader, 0.1f);
        assertEquals("当前已是第一页", ShadowToast.getTextOfLatestToast());
        assertEquals(first, pageText(reader));

        // Jumps to chapter three, then taps forward until a started activity appears. The last
        // assertion shows the reader is still on the chapter's opening page, so that page is also
        // the book's last.
        pick(reader, openDir(reader), 2);
        Intent next = null;
        // The loop stops at the first started activity, and its bound of five keeps it finite.
        for (int i = 0; i < 5 && next == null; i++) {
            tap(reader, 0.9f);
            next = Shadows.shadowOf(reader).getNextStartedActivity();
        }
        assertEquals(BookReCommendationActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(pageText(reader), pageText(reader).startsWith("第三章 约定"));
    }
}
