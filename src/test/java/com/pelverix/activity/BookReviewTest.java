package com.pelverix.activity;

import android.content.Intent;

import com.pelverix.ServerTest;
import com.pelverix.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.LooperMode;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** 书评广场 (reviews): a review opens in full, its book opens its details. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class BookReviewTest extends ServerTest {

    @Test
    public void aReviewOpensItsDetails() throws Exception {
        BookReviewActivity reviews = TestSupport.start(BookReviewActivity.class, BookReviewActivity.createIntent(RuntimeEnvironment.getApplication()));
        TestSupport.tap(reviews, "夜航：潮汐表这个细节很巧。");
        BookReviewDetailActivity detail = TestSupport.follow(reviews, BookReviewDetailActivity.class);
        List<String> texts = TestSupport.texts(detail);
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("雾港疑案", "作者：程远", "夜航", "潮汐表这个细节很巧。")));
        TestSupport.tap(detail, "查看书籍详情");
        Intent book = Shadows.shadowOf(detail).getNextStartedActivity();
        assertEquals("4003", book.getStringExtra("bookId"));
    }
}
