/*
 * Checks the 我的 tab and the user profile screens end to end against the test server. It covers the
 * header text, which Activity each list row starts, login through LoginActivity, logout, and
 * editing a profile with a new avatar. A row tap does not itself run the next screen: the helpers
 * read the started Intent from the activity's shadow, and the tests build that Activity from it
 * with Robolectric. MainActivity is paused while another screen is in front, then resumed and
 * settled so its header shows the current user.
 */
package com.pelverix.fragment;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.core.sdk.ui.adapter.AdapterItem;
import com.google.gson.Gson;
import com.pelverix.R;
import com.pelverix.ServerTest;
import com.pelverix.TestSupport;
import com.pelverix.base.SupperApplication;
import com.pelverix.account.AccountUtils;
import com.pelverix.activity.*;
import com.pelverix.model.User;
import com.pelverix.model.UserCenterItem;
import com.pelverix.service.SettingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** 我的: the logged-in user from the server, the rows that open the user's screens, and logging out. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class UserCenterFragmentTest extends ServerTest {

    /** A new user starts the app and taps 我的 (the app logs a guest in then). */
    public static ActivityController<MainActivity> openMeTab() throws Exception {
        // setup runs the create, start and resume steps before the guest login is awaited.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Waits until a logged-in user id exists, meaning the guest login has finished, before the
        // tab is chosen.
        TestSupport.settleUntil(() -> !SupperApplication.getLoginUserId().isEmpty());
        // Index 4 selects the 我的 tab directly rather than by tapping its indicator.
        main.get().selectTab(4);
        TestSupport.settle();
        return main;
    }

    /** Taps the row with the title (null: the header) and answers the Intent it started. */
    public static Intent tap(Activity main, String title) {
        // Walks every list position. Positions below getHeaderViewsCount are headers and match
        // only a null title; the rest hold AdapterItems whose data is a UserCenterItem, compared
        // by title.
        ListView list = (ListView) main.findViewById(R.id.fg_user_center_list_view);
        for (int i = 0; i < list.getCount(); i++) {
            boolean header = i < list.getHeaderViewsCount();
            if (header ? title == null : title != null && title.equals(((UserCenterItem) ((AdapterItem<?, ?>) list.getItemAtPosition(i)).getData()).getTitle())) {
                // The clicked view is built fresh from the adapter at position i and passed with i
                // as both the position and the id.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                // Returns null when the row started no Activity; the logout test relies on that.
                return Shadows.shadowOf(main).getNextStartedActivity();
            }
        }
        // A title with no matching row fails the test here instead of yielding null.
        throw new AssertionError("no row " + title);
    }

    /** Pairs of row title and the screen tapping it opens. */
    private static void assertRowsOpen(Activity a, Object... rows) {
        // Steps by two: rows[i] is the title and rows[i + 1] the expected class. The title is the
        // assertion message, so a failure names the row.
        for (int i = 0; i < rows.length; i += 2) {
            assertEquals((String) rows[i], ((Class<?>) rows[i + 1]).getName(), tap(a, (String) rows[i]).getComponent().getClassName());
        }
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Collects every view in the window whose text contains the given text, and fails unless
     * exactly one matches, so a later click cannot land on the wrong view.
     */
    private static View withText(Activity a, String text) {
        ArrayList<View> views = new ArrayList<View>();
        a.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        assertEquals(text, 1, views.size());
        return views.get(0);
    }

    @Test
    public void aNewUserSeesTheGuestFromTheServerAndEachRowOpensItsScreen() throws Exception {
        MainActivity main = openMeTab().get();
        // The guest's name is whatever the server store recorded for its first logged-in user, not
        // a fixed string.
        assertEquals(server.store.loginedUsers().get(0).get("nickName").getAsString(), text(main, R.id.home_user_center_header_name));
        assertEquals("游客账号，点击登录", text(main, R.id.home_user_center_header_info));
        // A null title taps the header, which for a guest opens the login screen. 我的收藏 and 我的上传
        // both open BookListActivity.
        assertRowsOpen(main, null, LoginActivity.class, "我的云书架", UserCloudBookShelfActivity.class, "阅读进度同步", BookSyncListActivity.class,
                "我的笔记", UserNotesListActivity.class, "待上传的书", UserWaitUploadListActivity.class, "我的收藏", BookListActivity.class,
                "我的上传", BookListActivity.class, "购买记录", BuyRecordListActivity.class, "任务中心", TaskCenterActivityNew.class,
                "开通VIP", VipOpenActivity.class, "书籍下载目录", ChoiceDevInfoActivity.class, "关于", AboutActivity.class);
        // 关于: name and version, the app's icon and this phone's id
        Activity about = Robolectric.buildActivity(AboutActivity.class, tap(main, "关于")).setup().get();
        assertEquals("阅读器 5.02", text(about, R.id.act_about_app_version_name_and_code));
        assertEquals("本机ID:" + SettingService.getAppDeviceId(), text(about, R.id.act_about_local_machine_id));
        // Compares the resource the icon's drawable was created from, not its pixels.
        assertEquals(R.drawable.ic_launcher, Shadows.shadowOf(((ImageView) about.findViewById(R.id.act_about_icon_iv)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aLoggedInUserLogsOutFromTheTab() throws Exception {
        server.store.register("reader01", "secret", "书虫");
        ActivityController<MainActivity> main = openMeTab();
        // MainActivity is paused while TestSupport.logIn goes through the login screen, as it
        // would be with another screen in front. Resuming and settling then reload the header.
        main.pause();
        assertTrue(TestSupport.logIn("reader01", "secret").isFinishing());
        main.resume();
        TestSupport.settle();
        assertEquals("书虫", text(main.get(), R.id.home_user_center_header_name));

        // Logging out starts no Activity, so tap returns null.
        assertNull(tap(main.get(), "退出登录"));
        TestSupport.settle();
        assertEquals(0, AccountUtils.getAccounts(AccountManager.get(main.get())).length);
        assertEquals("未登录", text(main.get(), R.id.home_user_center_header_name));
        assertEquals("点击登录", text(main.get(), R.id.home_user_center_header_info));
        // After logout, the logout row itself is gone from the list.
        assertFalse(TestSupport.rows(main.get(), R.id.fg_user_center_list_view).contains("退出登录"));
    }

    @Test
    public void aUsersProfilePageShowsTheUserAndItsRowsOpenTheirScreens() throws Exception {
        // register returns the new user's JSON, which Gson turns into the User that the profile
        // Intent carries.
        User user = new Gson().fromJson(server.store.register("reader02", "secret", "墨客"), User.class);
        Activity profile = Robolectric.buildActivity(UserCenterActivity.class, UserCenterActivity.createIntent(RuntimeEnvironment.getApplication(), user)).setup().get();
        TestSupport.settle();
        // Fails unless the nickname appears exactly once on the profile page.
        withText(profile, "墨客");
        withText(profile, "添加好友").performClick();
        // Tapping 添加好友 opens a dialog whose confirm button must be visible.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_add_friend_ok).isShown());
        assertRowsOpen(profile, "TA的云书架", UserCloudBookShelfActivity.class, "TA的上传", UserUploadListActivity.class,
                "TA的书单", UserOtherBookListActivity.class, "TA的笔记", UserNotesListActivity.class, "TA的阅历", UserExperienceActivity.class);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the host's pictures, as the start command draws them
    public void theGuestLogsInFromTheHeaderSeesNameAndGoldAndRenamesInTheProfile() throws Exception {
        server.store.register("reader01", "secret", "书虫");
        // Gives the account 30 gold, so the header shows 金币: 30 after login.
        server.store.addGold("reader01", "recharge", 30);
        ActivityController<MainActivity> main = openMeTab();
        // For a guest the header tap starts login, and that Intent is used to build LoginActivity.
        Intent loginIntent = tap(main.get(), null);
        main.pause();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
        // Clicks the platform button before filling the name and password fields and pressing OK.
        login.findViewById(R.id.act_login_platform_reader).performClick();
        ((EditText) login.findViewById(R.id.popup_act_login_user_name)).setText("reader01");
        ((EditText) login.findViewById(R.id.popup_act_login_password)).setText("secret");
        login.findViewById(R.id.popup_act_login_btn_ok).performClick();
        TestSupport.settle();
        // A successful login finishes the login screen.
        assertTrue(login.isFinishing());
        main.resume();
        TestSupport.settle();
        assertEquals("书虫", text(main.get(), R.id.home_user_center_header_name));
        assertEquals("金币: 30", text(main.get(), R.id.home_user_center_header_info));

        // Once the user is logged in, the same header tap opens the profile editor instead of
        // login.
        Intent profile = tap(main.get(), null);
        assertEquals(UserEditPersonalDataActivity.class.getName(), profile.getComponent().getClassName());
        main.pause();
        Activity edit = Robolectric.buildActivity(UserEditPersonalDataActivity.class, profile).setup().get();
        TestSupport.settle();
        assertEquals("书虫", text(edit, R.id.act_edit_personal_nickname));
        // a photo taken and cropped (the host's camera and crop screens) becomes the avatar
        edit.findViewById(R.id.act_edit_personal_user_icon).performClick();
        // The avatar choice popup is taken from the application's shadow, then its photo option is
        // clicked.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.popup_user_icon_photo).performClick();
        // The first result answers the camera request; the screen started in response is read as
        // the next Intent below.
        Shadows.shadowOf(edit).receiveResult(Shadows.shadowOf(edit).getNextStartedActivity(), Activity.RESULT_OK, null);
        // The cropped picture is taken from outputUri.jpg in external storage. Writing a 30 by 30
        // JPEG there before the second result lets the width check below show that this file
        // became the avatar.
        ImageIO.write(new BufferedImage(30, 30, BufferedImage.TYPE_INT_RGB), "jpg", new File(Environment.getExternalStorageDirectory(), "outputUri.jpg"));
        Shadows.shadowOf(edit).receiveResult(Shadows.shadowOf(edit).getNextStartedActivity(), Activity.RESULT_OK, null);
        assertEquals(30, ((BitmapDrawable) ((ImageView) edit.findViewById(R.id.act_edit_personal_user_icon)).getDrawable()).getBitmap().getWidth());
        ((EditText) edit.findViewById(R.id.act_edit_personal_nickname)).setText("老书虫");
        withText(edit, "保存").performClick();
        TestSupport.settle();
        assertTrue(edit.isFinishing());
        // Saving sent both changes to the server: the new nickname, and an icon URL under images/
        // that begins with the user name.
        assertEquals("老书虫", server.store.loginedUsers().get(0).get("nickName").getAsString());
        assertTrue(server.store.loginedUsers().get(0).get("userIconURL").getAsString().startsWith("images/avatar_reader01_"));
        main.resume();
        TestSupport.settle();
        // After resuming, the header shows the new name.
        assertEquals("老书虫", text(main.get(), R.id.home_user_center_header_name));
    }
}
