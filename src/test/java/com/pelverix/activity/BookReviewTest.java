/*
 * Tests the review list screen against the test server. One test pads the server's stored comments
 * and checks that a next-page request that failed is sent again on the next bottom refresh. The
 * other follows a review into its detail screen and from there to its book. Both start the
 * activity through TestSupport and settle the paused looper after each action.
 */
package com.pelverix.activity;

import android.content.Intent;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pelverix.R;
import com.pelverix.ServerTest;
import com.pelverix.TestSupport;
import com.pelverix.http.HttpService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.LooperMode;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** 书评广场 (reviews): a review opens in full, its book opens its details; paging. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class BookReviewTest extends ServerTest {

    @Test
    public void aFailedNextPageIsAskedForAgain() throws Exception {
        // Adds 54 copies of the first stored comment, each with its own id and a date one lower
        // than the one before. This gives the server more comments than the 50 rows the assertion
        // expects.
        JsonArray comments = server.store.list("comments").getAsJsonArray();
        for (int i = 0; i < 54; i++) {
            JsonObject c = comments.get(0).getAsJsonObject().deepCopy();
            c.addProperty("bookCommentsID", "x" + i);
            c.addProperty("bookCommentsDate", 1600000000000L - i);
            comments.add(c);
        }
        BookReviewActivity reviews = TestSupport.start(BookReviewActivity.class, BookReviewActivity.createIntent(RuntimeEnvironment.getApplication()));
        ListView list = (ListView) reviews.findViewById(R.id.act_book_review_list);
        String url = System.getProperty(HttpService.KEY_BASE_URL);
        // Pointing the base URL at a closed local port makes this bottom refresh fail. The URL is
        // then restored so that the second refresh reaches the server.
        System.setProperty(HttpService.KEY_BASE_URL, "http://127.0.0.1:1/"); // the network fails
        reviews.onBottomRefresh();
        TestSupport.settle();
        System.setProperty(HttpService.KEY_BASE_URL, url);
        reviews.onBottomRefresh();
        TestSupport.settle();
        // Header and footer views are taken out, so only review rows are counted.
        assertEquals(50, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
    }

    @Test
    public void aReviewOpensItsDetails() throws Exception {
        BookReviewActivity reviews = TestSupport.start(BookReviewActivity.class, BookReviewActivity.createIntent(RuntimeEnvironment.getApplication()));
        TestSupport.tap(reviews, "夜航：潮汐表这个细节很巧。");
        BookReviewDetailActivity detail = TestSupport.follow(reviews, BookReviewDetailActivity.class);
        List<String> texts = TestSupport.texts(detail);
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("雾港疑案", "作者：程远", "夜航", "潮汐表这个细节很巧。")));
        TestSupport.tap(detail, "查看书籍详情");
        Intent book = Shadows.shadowOf(detail).getNextStartedActivity();
        // The detail screen's book link must start an activity that carries the reviewed book's
        // id.
        assertEquals("4003", book.getStringExtra("bookId"));
    }
}
