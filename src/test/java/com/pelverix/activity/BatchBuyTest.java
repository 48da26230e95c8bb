/*
 * End-to-end tests of buying a book's chapters in bulk, against a local server whose copied data
 * gives book 2002 enough chapters for every discount tier. Each test logs in a reader with a set
 * amount of gold through GoldUser and opens either the batch buy screen directly or the batch
 * download screen through the single-chapter buy page. Each test then checks the chapter range and
 * the prices shown, taps buy, and reads the gold left and the bought chapters back from the
 * server's store. Chapter files come from PathUtil's storage directory, so setUp empties book
 * 2002's folder before each test.
 */
package com.pelverix.activity;

import android.app.Activity;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.TestSupport;
import com.pelverix.http.BookService;
import com.pelverix.model.Book;
import com.pelverix.util.PathUtil;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.Arrays;
import java.util.stream.IntStream;

import server.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Buying chapters in bulk at a tier's discount; the bought chapters are downloaded. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class BatchBuyTest {

    /**
     * Holds a fresh copy of the stub data for each test, so appending chapters never alters the
     * shared stub files.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Server server;

    /** The catalogue with book 2002 grown to 13 chapters (chapter 1 free, 2-13 at 6 gold), so the tiers apply. */
    @Before
    public void setUp() throws Exception {
        // The server is started on this copy, so the chapters appended below take effect for this
        // test only.
        File data = tmp.newFolder("data");
        FileUtils.copyDirectory(new File("stubs/server/data"), data);
        StringBuilder more = new StringBuilder();
        // Appends ten chapters, 4 to 13, to the three already in the stub text, giving the 13
        // chapters the tier assertions count on.
        for (int i = 4; i <= 13; i++)
            more.append("\n第").append(i).append("章 远行\n他又走了一程。");
        // Takes the first file in the books folder whose name starts with "2002.", whatever its
        // extension.
        File text = new File(data, "books").listFiles((dir, name) -> name.startsWith("2002."))[0];
        // The final true argument opens the file in append mode, so the existing chapters stay in
        // front of the new ones.
        FileUtils.writeStringToFile(text, more.toString(), "UTF-8", true);
        server = Server.start(0, data);
        // PathUtil keeps the first test's storage directory, so an earlier test's downloads would still be there
        FileUtils.deleteDirectory(new File(PathUtil.getOnlineBookDir("2002")));
        // Runs after the server is up, so the app is pointed at the server's actual address.
        TestSupport.pointAppAt(server);
    }

    @After
    public void tearDown() {
        // Stops the server after each test, so the next test's setUp can start a fresh one.
        server.stop();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The batch buy screen of book 2002 from chapter 2, its tiers loaded, for a reader with some gold. */
    private BatchBuyActivity openBatchBuy(String reader, int gold) throws Exception {
        GoldUser.logIn(server, reader, gold);
        Book book = new BookService().getBooksByIds("2002").get(0);
        BatchBuyActivity a = Robolectric.buildActivity(BatchBuyActivity.class,
                BatchBuyActivity.createIntentWithChapter(Robolectric.setupActivity(Activity.class), book, "2")).setup().get();
        // The tiers load asynchronously; the end chapter's text stays empty until they arrive, so
        // the test waits on it before reading prices.
        TestSupport.settleUntil(() -> text(a, R.id.act_book_buy_chapter_end).length() > 0);
        return a;
    }

    @Test
    public void batchBuyChargesTheTiersDiscount() throws Exception {
        Activity a = openBatchBuy("reader2", 100);
        // With tier "10" checked, chapters 2 to 11 are selected: 10 chapters at 6 gold each, shown
        // below as 60.
        assertTrue(((RadioButton) a.findViewById(R.id.act_buy_book_radio_button_10)).isChecked());
        assertEquals("第二章 炼心", text(a, R.id.act_book_buy_chapter_start));
        assertEquals("第11章 远行", text(a, R.id.act_book_buy_chapter_end));
        assertEquals(" 60金币", text(a, R.id.act_book_buy_use_price_tv));
        // The discounted price is 54 of the 60, and the reader's 100 gold minus 54 leaves the 46
        // asserted after the purchase.
        assertEquals("54金币", text(a, R.id.act_book_buy_use_price_tv_discount));

        a.findViewById(R.id.act_buy_book_buy_btn).performClick();
        // The screen finishes itself once the purchase succeeds, so waiting on isFinishing waits
        // for the server's answer.
        TestSupport.settleUntil(a::isFinishing);
        assertEquals(46f, GoldUser.gold(server, "reader2"), 0f);
        assertEquals(Arrays.asList("2", "3", "4", "5", "6", "7", "8", "9", "10", "11"),
                server.store.boughtChapters("reader2", GoldUser.PWD, "2002"));
        ShadowActivity shadow = Shadows.shadowOf(a);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // Index 1 is the zero-based position of chapter 2, the first chapter bought, in the book's
        // chapter list.
        assertEquals(1, shadow.getResultIntent().getIntExtra("start_chapter_id_index", -1));
    }

    @Test
    public void tiersWithoutTheStartTierStillShowTheChosenTier() throws Exception {
        BatchBuyActivity a = openBatchBuy("reader5", 100);
        a.chapterConfigs.remove("0"); // as a server answers that offers no "0" tier
        a.findViewById(R.id.act_buy_book_radio_button_40).performClick();
        // Tier "40" runs past the last chapter, so it ends at chapter 13: the 12 paid chapters
        // from 2 to 13 at 6 gold each give 72.
        assertEquals("第13章 远行", text(a, R.id.act_book_buy_chapter_end));
        assertEquals(" 72金币", text(a, R.id.act_book_buy_use_price_tv));
        a.chapterConfigs.remove("10"); // nor a "10" tier: with nothing chosen, the first tier offered is picked
        a.radioGroup.clearCheck();
        // Clearing the check leaves no tier chosen, and with "0" and "10" removed the screen
        // re-checks the 40 button.
        assertTrue(((RadioButton) a.findViewById(R.id.act_buy_book_radio_button_40)).isChecked());
        assertEquals("第13章 远行", text(a, R.id.act_book_buy_chapter_end));
    }

    private static boolean downloaded(int chapter) {
        // A chapter counts as downloaded only if its file holds more than 10 bytes, so a missing
        // or empty file fails the check.
        return new File(PathUtil.getOnlineDatPath("2002", "" + chapter)).length() > 10;
    }

    /** The batch download screen as the single-chapter buy screen opens it (its "批量购买更优惠" link). */
    private Activity openBatchDownload() throws Exception {
        Activity buy = ChapterBuyTest.openSingleBuy("2002", 1);
        ChapterBuyTest.shownPage(buy).findViewById(R.id.widget_buy_view_for_batch_tv).performClick();
        Activity a = TestSupport.follow(buy, BatchDownloadActivity.class);
        // The start button's label includes the chapter count only after the tab's prices have
        // loaded, so the test waits for that text.
        TestSupport.settleUntil(() -> text(a, R.id.act_batch_download_btn_start_download).contains("章"));
        return a;
    }

    @Test
    public void batchDownloadBuysTheTabAtItsDiscountAndDownloadsIt() throws Exception {
        GoldUser.logIn(server, "reader3", 100);
        Activity a = openBatchDownload();
        assertTrue(((RadioButton) a.findViewById(R.id.act_batch_download_radio_button_10)).isChecked());
        assertEquals("60金币", text(a, R.id.act_batch_download_chapter_selected_total_price_old));
        // The same 10 chapters cost 60 here too, but this screen charges 57; 100 minus 57 leaves
        // the 43 asserted after the download.
        assertEquals("57金币", text(a, R.id.act_batch_download_chapter_selected_total_price));
        assertEquals("结算(10章)", text(a, R.id.act_batch_download_btn_start_download));

        a.findViewById(R.id.act_batch_download_btn_start_download).performClick();
        // The purchase and the ten downloads finish asynchronously, so the test waits until every
        // chapter from 2 to 11 has a file.
        TestSupport.settleUntil(() -> IntStream.rangeClosed(2, 11).allMatch(BatchBuyTest::downloaded));
        assertEquals(43f, GoldUser.gold(server, "reader3"), 0f);
        for (int i = 2; i <= 11; i++)
            assertTrue("chapter " + i, downloaded(i));
        // Chapter 12 lies just past the 10-chapter tab, so it must not have been fetched.
        assertFalse(downloaded(12));
        ShadowActivity shadow = Shadows.shadowOf(a);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(1, shadow.getResultIntent().getIntExtra("start_chapter_id_index", -1));
    }

    @Test
    public void batchDownloadWithTooLittleGoldOffersTheRecharge() throws Exception {
        GoldUser.logIn(server, "reader8", 50);
        Activity a = openBatchDownload();
        a.findViewById(R.id.act_batch_download_btn_start_download).performClick();
        // 50 gold is short of the 57 the tab costs, so the screen should prompt for a recharge
        // rather than buy.
        TestSupport.settleUntil(() -> GoldUser.prompt() != null);
        assertEquals("金币不足，是否充值？", Shadows.shadowOf(GoldUser.prompt()).getMessage().toString());
        // The gold is unchanged and nothing is downloaded, so the refusal happened before any
        // charge; the screen also stays open.
        assertEquals(50f, GoldUser.gold(server, "reader8"), 0f);
        assertFalse(downloaded(2));
        assertFalse(a.isFinishing());
    }
}
