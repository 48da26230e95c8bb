/*
 * Tests the book club screens against the local server: the club list, a good comment's replies,
 * and its praises. openGoodComment always starts a fresh BookClubActivity from the given context,
 * goes through 精品区 and opens comment C1, so a test can reopen the comment and see what the server
 * kept. Toasts are reset on each opening, so toast assertions see only what happens after it. Each
 * test starts MainActivity first, and the list test also downloads book 1001 so its club appears.
 */
package com.pelverix.activity;

import android.content.Context;
import android.widget.EditText;
import android.widget.ListView;

import com.pelverix.R;
import com.pelverix.ServerTest;
import com.pelverix.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** 书评广场: the clubs of the shelf's books, a comment's replies and praises. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class BookClubTest extends ServerTest {

    /**
     * The text of comment c1; tapping the row that shows it opens the comment's details.
     */
    private static final String C1 = "读完想去老街找那家书店，门口的铜铃一定很好听。";

    @Test
    public void clubListShowsTheClubOfADownloadedStoreBook() throws Exception {
        MainActivity main = TestSupport.start(MainActivity.class, null);
        // The club list shows clubs of books on the shelf, so book 1001 is downloaded before 书评广场
        // is opened.
        BookDownloadTest.download("1001", "雨巷书店");
        TestSupport.tap(main, "发现");
        TestSupport.tap(main, "书评广场");
        BookClubActivity club = TestSupport.follow(main, BookClubActivity.class);
        List<String> texts = TestSupport.texts(club);
        assertTrue(texts.toString(), texts.contains("雨巷书店"));
        assertTrue(texts.toString(), texts.contains("2条点评"));
        assertTrue(texts.toString(), texts.contains("【精品区-3】"));
        // a tap on the header row outside its two areas opens nothing
        ListView list = (ListView) club.findViewById(R.id.act_book_club_list);
        // Position 0 is the header row; clicking it at large must start no activity.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertNull(Shadows.shadowOf(club).getNextStartedActivity());
    }

    @Test
    public void aReplyIsListedAndRaisesTheCount() throws Exception {
        BookClubSpecialDetailsActivity post = openGoodComment(TestSupport.start(MainActivity.class, null));
        assertTrue(TestSupport.texts(post).contains("回复（2）"));
        reply(post, "我也想去那家书店");
        // The count moves from 2 to 3 once the server accepts the reply.
        assertTrue(TestSupport.texts(post).contains("回复（3）"));
        List<String> rows = TestSupport.rows(post, R.id.act_bcsd_list);
        assertTrue(rows.toString(), rows.toString().contains("我也想去那家书店"));
        assertEquals("回复成功。", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aBlankReplyIsNotSent() throws Exception {
        BookClubSpecialDetailsActivity post = openGoodComment(TestSupport.start(MainActivity.class, null));
        reply(post, "   ");
        // Spaces alone count as blank: the count stays at 2 and no toast is shown.
        assertTrue(TestSupport.texts(post).contains("回复（2）"));
        assertEquals(0, ShadowToast.shownToastCount());
        // Reopening the comment reloads it from the server, which proves nothing was stored.
        assertTrue(TestSupport.texts(openGoodComment(post)).contains("回复（2）"));
    }

    @Test
    public void aPraiseCountsOnce() throws Exception {
        BookClubSpecialDetailsActivity post = openGoodComment(TestSupport.start(MainActivity.class, null));
        assertTrue(TestSupport.texts(post).contains("等12人觉得赞"));
        post.findViewById(R.id.act_bcsd_praise_iv).performClick();
        TestSupport.settle();
        assertEquals("+1", ShadowToast.getTextOfLatestToast());
        // The count rises from 12 to 13 and the button is then disabled against a second tap.
        assertTrue(TestSupport.texts(post).contains("等13人觉得赞"));
        assertFalse(post.findViewById(R.id.act_bcsd_praise_iv).isEnabled());
        post.findViewById(R.id.act_bcsd_praise_iv).performClick(); // past the disabled button: the server refuses too
        TestSupport.settle();
        assertEquals("你已经赞过了", ShadowToast.getTextOfLatestToast());
        BookClubSpecialDetailsActivity again = openGoodComment(post);
        // The reopened comment still shows 13 and a disabled button, so the praise is kept by the
        // server and not only on screen.
        assertTrue(TestSupport.texts(again).contains("等13人觉得赞"));
        assertFalse(again.findViewById(R.id.act_bcsd_praise_iv).isEnabled());
    }

    /** 书评广场 -> 精品区 -> the good comment c1 on 雨巷书店 (two replies, twelve praises). */
    private static BookClubSpecialDetailsActivity openGoodComment(Context from) throws Exception {
        BookClubActivity club = TestSupport.start(BookClubActivity.class, BookClubActivity.createIntent(from));
        // Clears toasts from earlier steps so a test's toast assertions see only what follows.
        ShadowToast.reset();
        TestSupport.tap(club, "精品区");
        BookClubFancyActivity fancy = TestSupport.follow(club, BookClubFancyActivity.class);
        TestSupport.tap(fancy, C1);
        return TestSupport.follow(fancy, BookClubSpecialDetailsActivity.class);
    }

    private static void reply(BookClubSpecialDetailsActivity post, String text) throws Exception {
        ((EditText) post.findViewById(R.id.act_bcsd_search_txt_new)).setText(text);
        post.findViewById(R.id.act_bcsd_send_reply).performClick();
        TestSupport.settle();
    }
}
