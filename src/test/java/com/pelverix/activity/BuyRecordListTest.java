/*
 * Checks the purchase record screen for a logged-in user. Chapters bought by another account must
 * not appear. The user's two purchases appear newest first, each as book title, chapter summary
 * and gold spent. The activity is built with an intent from a plain host activity, and the test
 * waits until the expected title shows.
 */
package com.pelverix.activity;

import android.app.Activity;

import com.pelverix.ServerTest;
import com.pelverix.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class BuyRecordListTest extends ServerTest {

    @Test
    public void recordsListTheUsersPurchasesLatestFirst() throws Exception {
        // Another user's purchase, which the list must leave out.
        server.store.register("other", GoldUser.PWD, "other");
        server.store.addGold("other", "recharge", 10);
        server.store.buyChapters("other", GoldUser.PWD, "3002", "2", 1, 3);
        // reader5 logs in with 50 gold and then buys two ranges; the later purchase must be listed
        // first.
        GoldUser.logIn(server, "reader5", 50);
        server.store.buyChapters("reader5", GoldUser.PWD, "2002", "2", 1, 6);
        server.store.buyChapters("reader5", GoldUser.PWD, "4002", "2", 10, 12);

        Activity a = Robolectric.buildActivity(BuyRecordListActivity.class,
                BuyRecordListActivity.newIntent(Robolectric.setupActivity(Activity.class))).setup().get();
        TestSupport.settleUntil(() -> TestSupport.texts(a).contains("星海炼心"));
        List<String> texts = TestSupport.texts(a);
        int first = texts.indexOf("第七个房间");
        // The 10-gold purchase names its first chapter plus a count of two chapters. The offset of
        // 4 below skips the one text that sits between the two records.
        assertEquals(texts.toString(), Arrays.asList("第七个房间", "第二章 图纸 等2章", "-10金币"), texts.subList(first, first + 3));
        assertEquals(Arrays.asList("星海炼心", "第二章 炼心", "-6金币"), texts.subList(first + 4, first + 7));
        assertFalse(texts.contains("晚风与你"));
    }
}
