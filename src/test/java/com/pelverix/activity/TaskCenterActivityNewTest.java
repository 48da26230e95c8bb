/*
 * Drives the task centre under Robolectric's paused looper against the server that ServerTest
 * provides, covering the daily sign-in, the install-app task and the invitation share. Each test
 * opens the centre either from the Me tab through UserCenterFragmentTest or from
 * TaskCenterActivityNew.newIntent, and calls TestSupport.settle before asserting so that queued
 * work has run. tapTask finds a row by its TaskCenterItem title and returns the Intent the click
 * started; later screens are built from that Intent. gold reads the balance from the server's
 * store rather than from the screen. showInstallTasks writes a static config field, so the test
 * that turns it on also turns it off.
 */
package com.pelverix.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.core.sdk.ui.adapter.AdapterItem;
import com.google.gson.Gson;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.pelverix.R;
import com.pelverix.ServerTest;
import com.pelverix.TestSupport;
import com.pelverix.fragment.UserCenterFragmentTest;
import com.pelverix.model.InstallAppItem;
import com.pelverix.model.TaskCenterItem;
import com.pelverix.task.UmengAllConfigLoadTask;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** 任务中心: 每日签到 (gold once a day, kept by the server), 邀请好友 (the invitation as a QR code, shared) and 活动任务 (an app to install). */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class TaskCenterActivityNewTest extends ServerTest {

    /** Taps the task centre's row with the title; answers the Intent it started (null: none). */
    private static Intent tapTask(Activity taskCenter, String title) throws Exception {
        ListView list = (ListView) taskCenter.findViewById(R.id.act_tc_new_list);
        for (int i = 0; i < list.getCount(); i++) {
            // Rows are AdapterItem wrappers, and only TaskCenterItem data has a title, so
            // install-app rows and any other kinds are skipped.
            Object data = ((AdapterItem<?, ?>) list.getItemAtPosition(i)).getData();
            if (data instanceof TaskCenterItem && ((TaskCenterItem) data).getTitle().equals(title)) {
                // The row view is built fresh from the adapter for the click, with the position
                // also passed as the id. Settling afterwards lets the work the click posted run
                // before the started Intent is read.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                TestSupport.settle();
                // getNextStartedActivity consumes the Intent, so a null result means the tap
                // started nothing, which is what the logged-out tests expect.
                return Shadows.shadowOf(taskCenter).getNextStartedActivity();
            }
        }
        // Fails loudly when no row has the title, so a missing row is never mistaken for a refused
        // tap that returned null.
        throw new AssertionError("no task " + title);
    }

    /**
     * Builds a new sign screen from the same Intent on each call, so the second attempt is judged
     * by what the server recorded and not by state left on the first screen.
     */
    private static TaskCenterSignActivity signIn(Intent signIntent) throws Exception {
        TaskCenterSignActivity sign = Robolectric.buildActivity(TaskCenterSignActivity.class, signIntent).setup().get();
        sign.findViewById(R.id.act_tc_sign_btn).performClick();
        TestSupport.settle();
        return sign;
    }

    /**
     * Takes the first logged-in user from the server store, so the check is on the server's own
     * figure.
     */
    private float gold() {
        return server.store.loginedUsers().get(0).get("androidGoldNum").getAsFloat();
    }

    @Test
    public void signInAddsGoldOnceADayAndASecondTryShowsTheServersMessage() throws Exception {
        Activity main = UserCenterFragmentTest.openMeTab().get();
        Activity taskCenter = Robolectric.buildActivity(TaskCenterActivityNew.class, UserCenterFragmentTest.tap(main, "任务中心")).setup().get();
        TestSupport.settle();
        Intent signIntent = tapTask(taskCenter, "每日签到");

        TaskCenterSignActivity sign = signIn(signIntent);
        assertEquals("每天签到可领取10金币", ((TextView) sign.findViewById(R.id.act_tc_sign_gold)).getText().toString());
        assertEquals("签到成功,金币+10", ShadowToast.getTextOfLatestToast());
        // The stored balance must equal the 10 that the toast announced; a delta of 0 makes the
        // float comparison exact.
        assertEquals(10f, gold(), 0f);
        assertEquals("今日已签到", ((TextView) sign.findViewById(R.id.act_tc_sign_btn)).getText().toString());
        assertFalse(sign.findViewById(R.id.act_tc_sign_btn).isEnabled());

        // A second sign-in on the same day is refused by the server, the balance stays at 10, and
        // the new screen also shows the button as already signed.
        sign = signIn(signIntent);
        assertEquals("今天已经签到过了，明天再来吧", ShadowToast.getTextOfLatestToast());
        assertEquals(10f, gold(), 0f);
        assertEquals("今日已签到", ((TextView) sign.findViewById(R.id.act_tc_sign_btn)).getText().toString());
    }

    /** The online config's all_config with the install-app tasks on or off (the analytics stand-in serves none). */
    private static void showInstallTasks(int flag) throws Exception {
        // config is a static field, so set(null, ...) affects every later reader in the same
        // process; this is why the test that enables install tasks resets them at its end.
        Field config = UmengAllConfigLoadTask.class.getDeclaredField("config");
        config.setAccessible(true);
        // Gson builds the AllConfig from a one-key JSON object; for example, flag 1 gives
        // {"showInstallTask":1}.
        config.set(null, new Gson().fromJson("{\"showInstallTask\":" + flag + "}", UmengAllConfigLoadTask.AllConfig.class));
    }

    @Test
    public void anInstallAppRowShowsItsIconDownloadsItsAppAndStartsTheInstall() throws Exception {
        showInstallTasks(1);
        Activity main = UserCenterFragmentTest.openMeTab().get();
        Activity taskCenter = Robolectric.buildActivity(TaskCenterActivityNew.class, UserCenterFragmentTest.tap(main, "任务中心")).setup().get();
        TestSupport.settle();
        ListView list = (ListView) taskCenter.findViewById(R.id.act_tc_new_list);
        int position = 0;
        // The loop has no upper bound and relies on showInstallTasks(1) having put at least one
        // InstallAppItem row into the list.
        while (!(((AdapterItem<?, ?>) list.getItemAtPosition(position)).getData() instanceof InstallAppItem))
            position++;
        View row = list.getAdapter().getView(position, null, list);
        assertEquals("天气小助手", ((TextView) row.findViewById(R.id.item_tc_list_title)).getText().toString());
        ImageView icon = (ImageView) row.findViewById(R.id.item_tc_list_iv);
        // The icon loads asynchronously, and waiting for a BitmapDrawable distinguishes the loaded
        // image from the placeholder shape.
        TestSupport.settleUntil(() -> icon.getDrawable() instanceof BitmapDrawable); // the placeholder is a shape
        assertTrue(icon.getDrawable() instanceof BitmapDrawable);

        list.performItemClick(row, position, 0);
        // The install Intent is started from the application, not the activity, so the
        // application's shadow is peeked without consuming until the download has finished and an
        // Intent appears.
        TestSupport.settleUntil(() -> Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent install = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The Intent is typed as an APK, and the file it points to must match the server's
        // weather.apk byte for byte, which shows the download arrived whole.
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertArrayEquals(FileUtils.readFileToByteArray(new File("stubs/server/data/apps/weather.apk")),
                FileUtils.readFileToByteArray(new File(install.getData().getPath())));
        // Turns the static config back off for later tests; this line is not reached if an
        // assertion above fails.
        showInstallTasks(0);
    }

    @Test
    public void nobodyLoggedInIsAskedToLogInInsteadOfSigning() throws Exception {
        Activity taskCenter = Robolectric.buildActivity(TaskCenterActivityNew.class,
                TaskCenterActivityNew.newIntent(RuntimeEnvironment.getApplication())).setup().get();
        TestSupport.settle();
        // With nobody logged in, the sign-in row starts no screen and only shows the login toast.
        assertNull(tapTask(taskCenter, "每日签到"));
        assertEquals("请先登录!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aLoggedInUserInvitesWithAQrCodeOfTheInvitationAGuestIsTurnedAway() throws Exception {
        server.store.register("reader01", "secret", "书虫");
        // The user is registered but not yet logged in, so this centre is opened as a guest and
        // the invitation is refused.
        Activity guestCentre = Robolectric.buildActivity(TaskCenterActivityNew.class, UserCenterFragmentTest.tap(UserCenterFragmentTest.openMeTab().get(), "任务中心")).setup().get();
        TestSupport.settle();
        assertNull(tapTask(guestCentre, "邀请好友"));
        assertEquals("请先登录或绑定手机后再邀请好友", ShadowToast.getTextOfLatestToast());

        TestSupport.logIn("reader01", "secret");
        // A new centre is built after logging in, so its rows reflect the logged-in user.
        Activity taskCenter = Robolectric.buildActivity(TaskCenterActivityNew.class, TaskCenterActivityNew.newIntent(RuntimeEnvironment.getApplication())).setup().get();
        TestSupport.settle();
        Activity share = Robolectric.buildActivity(TaskCenterInvitationShareActivity.class, tapTask(taskCenter, "邀请好友")).setup().get();
        TestSupport.settle();
        // Reads the QR image's ARGB pixels and decodes them with ZXing's QRCodeReader, so the test
        // checks the encoded text rather than the picture.
        Bitmap qr = ((BitmapDrawable) ((ImageView) share.findViewById(R.id.act_tc_share_qr_code_img)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
        // The invitation code in the decoded text is the login name reader01.
        assertEquals("我在这里看书，注册时填写我的邀请码 reader01，即送金币！", text);

        // The share is logged under the UMSocialService tag. Its first entry holds the text twice
        // and the QR bitmap's size, for example "share to SINA: <text> | <text> | image WxH".
        TestSupport.tap(share.getWindow().getDecorView(), "新浪微博");
        assertEquals("SINA 平台不可用, 无法分享", ShadowToast.getTextOfLatestToast());
        assertEquals("share to SINA: " + text + " | " + text + " | image " + qr.getWidth() + "x" + qr.getHeight(),
                ShadowLog.getLogsForTag("UMSocialService").get(0).msg);
    }
}
