/*
 * Tests buying single chapters with gold on SignleBuyActivity against the test server.
 * openSingleBuy loads the book and its chapter list through BookService and
 * OnlineChapterListLoadTask, starts the buy screen for one chapter and waits until its pager is
 * added. shownPage finds the page of the pager's current item, and text reads a field from that
 * page. GoldUser logs a user in with a balance and reads balances back from the server. The tests
 * cover prices, balances, the result handed back to the caller, a discounted book, opening without
 * a chapter, and the recharge prompt when gold runs short.
 */
package com.pelverix.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.ServerTest;
import com.pelverix.TestSupport;
import com.pelverix.core.signlebuy.BuyView;
import com.pelverix.core.signlebuy.SignleBuyView;
import com.pelverix.http.BookService;
import com.pelverix.model.Book;
import com.pelverix.model.OnLineChapterInfo;
import com.pelverix.task.OnlineChapterListLoadTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Buying one paid chapter with gold, as the reader opens the buy screen; with too little gold. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ChapterBuyTest extends ServerTest {

    /** Opens the buy screen for a chapter of a book (2002: chapter 1 free, the others cost 6 gold). */
    static Activity openSingleBuy(String bookId, int chapterIndex) throws Exception {
        // The book and its chapter list come from the server through the app's own service.
        Book book = new BookService().getBooksByIds(bookId).get(0);
        List<OnLineChapterInfo> chapters = OnlineChapterListLoadTask.loadChapters(new BookService(), bookId, true);
        // A plain started activity supplies the context for the buy screen's intent.
        Activity reader = Robolectric.setupActivity(Activity.class);
        Activity a = Robolectric.buildActivity(SignleBuyActivity.class,
                SignleBuyActivity.createIntent(reader, book, chapters.get(chapterIndex))).setup().get();
        // The pager becomes the root layout's second child once it is added. Waiting for it keeps
        // the test from reading an empty screen.
        TestSupport.settleUntil(() -> ((ViewGroup) a.findViewById(R.id.act_signle_buy_root_layout)).getChildCount() > 1);
        return a;
    }

    /** The page of the chapter the pager shows. */
    static BuyView shownPage(Activity a) {
        SignleBuyView pager = (SignleBuyView) ((ViewGroup) a.findViewById(R.id.act_signle_buy_root_layout)).getChildAt(1);
        // Children are matched by chapter index, because the child order need not follow the
        // current item.
        for (int i = 0; ; i++) {
            BuyView page = (BuyView) pager.getChildAt(i);
            if (page.getChapterInfo().getTmpChapterIndex() == pager.getCurrentItem())
                return page;
        }
    }

    static String text(BuyView page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void buyingOneChapterTakesItsPriceFromTheBalance() throws Exception {
        GoldUser.logIn(server, "reader1", 20);
        // Chapter index 1 is the second chapter, the first paid one, at 6 gold.
        Activity a = openSingleBuy("2002", 1);
        BuyView page = shownPage(a);
        assertEquals("第二章 炼心", text(page, R.id.widget_buy_view_chapter_name_tv));
        assertEquals("价格：6金币", text(page, R.id.widget_buy_view_price_tv));
        assertEquals("余额：20金币", text(page, R.id.widget_buy_view_coin_tv));

        page.findViewById(R.id.widget_buy_view_chapter_btn).performClick();
        // A successful purchase finishes the screen, so waiting for isFinishing waits for the
        // purchase.
        TestSupport.settleUntil(a::isFinishing);
        // 20 minus the 6-gold price leaves 14 on the server.
        assertEquals(14f, GoldUser.gold(server, "reader1"), 0f);
        ShadowActivity shadow = Shadows.shadowOf(a);
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // The result carries the bought chapter's index, 1, for the caller to start reading from.
        assertEquals(1, shadow.getResultIntent().getIntExtra("start_chapter_id_index", -1));

        Activity next = openSingleBuy("2002", 2);
        // A new buy screen loads the balance again, so it must show the 14 left after the
        // purchase.
        TestSupport.settleUntil(() -> text(shownPage(next), R.id.widget_buy_view_coin_tv).equals("余额：14金币"));
        assertEquals("余额：14金币", text(shownPage(next), R.id.widget_buy_view_coin_tv));
    }

    @Test
    public void aDiscountedBookSellsTheChapterAtTheDiscountPrice() throws Exception {
        GoldUser.logIn(server, "reader7", 20);
        Activity a = openSingleBuy("2001", 1);
        BuyView page = shownPage(a);
        // Book 2001 is discounted, so the chapter sells at 8 gold, and 20 minus 8 leaves the 12
        // checked below.
        assertEquals("价格：8金币", text(page, R.id.widget_buy_view_price_tv));
        // The discounted page shows the VIP hint and hides the batch hint.
        assertEquals(View.VISIBLE, page.findViewById(R.id.widget_buy_view_for_openvip_tv).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.widget_buy_view_for_batch_tv).getVisibility());

        page.findViewById(R.id.widget_buy_view_chapter_btn).performClick();
        TestSupport.settleUntil(a::isFinishing);
        assertEquals(12f, GoldUser.gold(server, "reader7"), 0f);
        // Only chapter id 2 is recorded as bought, matching the chapter at index 1.
        assertEquals(Arrays.asList("2"), server.store.boughtChapters("reader7", GoldUser.PWD, "2001"));
    }

    @Test
    public void openedWithoutAChapterTheFirstIsShownAndBatchBuyOpens() throws Exception {
        GoldUser.logIn(server, "reader5", 20);
        Book book = new BookService().getBooksByIds("2001").get(0);
        Activity a = Robolectric.buildActivity(SignleBuyActivity.class,
                SignleBuyActivity.createIntent(Robolectric.setupActivity(Activity.class), book, null)).setup().get();
        // With a null chapter, the screen opens on the book's first chapter.
        TestSupport.settleUntil(() -> ((ViewGroup) a.findViewById(R.id.act_signle_buy_root_layout)).getChildCount() > 1);
        assertEquals("第一章 青云山下", text(shownPage(a), R.id.widget_buy_view_chapter_name_tv));

        // The batch-buy link starts the batch download activity.
        a.findViewById(R.id.act_signle_buy_batch_buy_tv).performClick();
        assertEquals(BatchDownloadActivity.class.getName(), Shadows.shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tooLittleGoldOffersTheRecharge() throws Exception {
        // 5 gold is below the 6-gold price, so the buy button reads as a recharge request.
        GoldUser.logIn(server, "reader4", 5);
        Activity a = openSingleBuy("2002", 1);
        Button buy = (Button) shownPage(a).findViewById(R.id.widget_buy_view_chapter_btn);
        assertEquals("你的余额不足,请先充值", buy.getText().toString());

        buy.performClick();
        // The recharge prompt appears only after queued work has run, so the test waits for it.
        TestSupport.settleUntil(() -> GoldUser.prompt() != null);
        AlertDialog prompt = GoldUser.prompt();
        assertEquals("金币不足，是否充值？", Shadows.shadowOf(prompt).getMessage().toString());
        // While the prompt shows, nothing has been charged or bought and the screen stays open.
        assertEquals(5f, GoldUser.gold(server, "reader4"), 0f);
        assertTrue(server.store.boughtChapters("reader4", GoldUser.PWD, "2002").isEmpty());
        assertFalse(a.isFinishing());

        // Confirming the prompt starts the recharge activity.
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(RechargeGoldCoinActivity.class.getName(), Shadows.shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
