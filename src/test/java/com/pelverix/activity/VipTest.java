/*
 * Checks the VIP zone's two card lists and opening VIP through PayTask. openVip logs reader6 in
 * with a zero balance through GoldUser, opens VipOpenActivity, taps its button and settles until
 * either the unpaid toast or GoldUser's prompt dialog appears. PayTask's result status is set
 * statically and decides which of the two happens, so tearDown restores the value the unpaid test
 * relies on.
 */
package com.pelverix.activity;

import android.app.Activity;
import android.app.AlertDialog;

import com.alipay.sdk.app.PayTask;
import com.pelverix.R;
import com.pelverix.ServerTest;
import com.pelverix.TestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The VIP zone's cards and opening VIP by Alipay (unpaid, as the stand-in answers; paid when the test says so). */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class VipTest extends ServerTest {

    @After
    public void tearDown() {
        // Runs after every test, so the status that paidAlipayOpensThirtyDaysOfVip sets never
        // carries over into another test.
        PayTask.setResultStatus("4000");
    }

    @Test
    @Config(qualifiers = "h1200dp")
    public void vipZoneListsItsCards() throws Exception {
        Activity a = Robolectric.buildActivity(VIPZoneActivity.class,
                VIPZoneActivity.getStartIntent(Robolectric.setupActivity(Activity.class))).setup().get();
        TestSupport.settleUntil(() -> TestSupport.texts(a).contains("女生VIP精选"));
        List<String> texts = TestSupport.texts(a);
        // Finds each section heading's position in the screen's texts; the boys' section must come
        // before the girls' section.
        int boys = texts.indexOf("男生VIP精选"), girls = texts.indexOf("女生VIP精选");
        assertTrue(texts.toString(), boys >= 0 && girls > boys);
        // These are the four titles that follow each heading, in order; 消失的钟声 appears in both
        // sections.
        assertEquals(Arrays.asList("雨巷书店", "青云剑录", "灵山异闻", "消失的钟声"), texts.subList(boys + 1, boys + 5));
        assertEquals(Arrays.asList("梧桐信笺", "晚风与你", "海边的钢琴", "消失的钟声"), texts.subList(girls + 1, girls + 5));
    }

    private Activity openVip() throws Exception {
        GoldUser.logIn(server, "reader6", 0);
        Activity a = Robolectric.buildActivity(VipOpenActivity.class,
                VipOpenActivity.createIntent(Robolectric.setupActivity(Activity.class))).setup().get();
        TestSupport.settle();
        a.findViewById(R.id.act_vip_open_btn_ok).performClick();
        // Either outcome may arrive; the callers then assert which one it was.
        TestSupport.settleUntil(() -> "支付未完成".equals(ShadowToast.getTextOfLatestToast()) || GoldUser.prompt() != null);
        return a;
    }

    @Test
    public void openingVipByAlipayEndsUnpaid() throws Exception {
        Activity a = openVip();
        assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // When unpaid, the server records no VIP days and the button is enabled again for another
        // try.
        assertEquals(0, server.store.vipInfo("reader6").get("vipFreeTime").getAsInt());
        assertTrue(a.findViewById(R.id.act_vip_open_btn_ok).isEnabled());
    }

    @Test
    public void paidAlipayOpensThirtyDaysOfVip() throws Exception {
        PayTask.setResultStatus("9000");
        openVip();
        // When paid, the server records 30 days, and the success prompt names the same 30-day
        // tier.
        assertEquals(30, server.store.vipInfo("reader6").get("vipFreeTime").getAsInt());
        AlertDialog done = GoldUser.prompt();
        assertTrue(Shadows.shadowOf(done).getMessage().toString().startsWith("你已成功开通VIP服务(30)天档,有效期至"));
    }
}
