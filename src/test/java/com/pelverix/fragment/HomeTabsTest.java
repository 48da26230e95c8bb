/*
 * Starts MainActivity against the test server and drives the home tabs as a user would, tapping
 * views found by their text and then asserting on the texts collected from the activity. The
 * helpers start, tap and texts share the activity field, so start must run before any tap; start
 * with a tab name taps that tab right away. Books and groups are written straight into the app's
 * database through the RoboGuice injector before start, and the h1600dp qualifier gives a tall
 * screen.
 */
package com.pelverix.fragment;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.google.inject.Injector;
import com.pelverix.R;
import com.pelverix.ServerTest;
import com.pelverix.TestSupport;
import com.pelverix.activity.BookReadingActivityNew;
import com.pelverix.activity.FileBrowserActivity;
import com.pelverix.activity.MainActivity;
import com.pelverix.db.BookDao;
import com.pelverix.db.DBHelper;
import com.pelverix.model.Book;
import com.pelverix.model.BookGroup;
import com.pelverix.service.SettingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

import roboguice.RoboGuice;
import server.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Each tab of the home screen, chosen by tapping its indicator after the launcher's start (我的: UserCenterFragmentTest). */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "h1600dp")
public class HomeTabsTest extends ServerTest {

    /**
     * Set by start. Each call to start replaces it with a new launch, and tap and texts always act
     * on the latest one.
     */
    private MainActivity activity;

    @Test
    public void shelfShowsTheSavedBooksByGroup() throws Exception {
        saveTwoBooksOneInGroup();
        // Without a tab, the screen shown after start must list both group labels and both saved
        // books.
        assertTrue(start(null).containsAll(Arrays.asList("全部", "武侠", "灵山异闻", "楼顶的菜园")));
        List<String> texts = tap("武侠");
        assertTrue(texts.toString(), texts.contains("灵山异闻"));
        // Choosing the group keeps its book and hides the one saved with no group set.
        assertFalse(texts.toString(), texts.contains("楼顶的菜园"));
    }

    @Test
    public void shelfOpensABookAndImportsIntoTheGroupShown() throws Exception {
        saveTwoBooksOneInGroup();
        start("武侠");
        tap("灵山异闻");
        // getNextStartedActivity takes the recorded Intent out. The call after the import tap
        // therefore sees the file browser's Intent, not this one.
        Intent read = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookReadingActivityNew.class.getName(), read.getComponent().getClassName());
        assertEquals("2003", ((Book) read.getSerializableExtra("book")).getBookID());
        tap("导入本机书籍");
        Intent browse = shadowOf(activity).getNextStartedActivity();
        assertEquals(FileBrowserActivity.class.getName(), browse.getComponent().getClassName());
        // The import Intent carries the id of the group on screen, 1 here; the default of -1 would
        // only come back if the extra were missing.
        assertEquals(1, browse.getIntExtra("gid", -1));
    }

    @Test
    public void shelfRefreshesWhenABookIsSaved() throws Exception {
        assertTrue(start(null).contains("书架上还没有书，点击导入本机书籍"));
        // Saving through SettingService rather than BookDao goes by its message path. Settle lets
        // the save reach the shelf before the texts are read again.
        SettingService.sendSaveBook(new Book("1001", "雨巷书店", "", "", "", "", Book.FROM_DOWNLOAD), activity);
        TestSupport.settle();
        List<String> texts = texts();
        assertTrue(texts.toString(), texts.contains("雨巷书店"));
        assertFalse(texts.contains("书架上还没有书，点击导入本机书籍"));
    }

    @Test
    public void hotTabShowsTheSectionsWithTheirBooks() throws Exception {
        List<String> texts = start("热门");
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("编辑推荐: 青云剑录", "热门点击", "新书上架",
                "口碑好书", "完本精选", "书单最爱", "第七个房间", "1. 青云剑录", "3. 灵山异闻")));
    }

    @Test
    public void hotTabRedPointShowsOnceADay() throws Exception {
        start(null);
        // On a fresh first launch the hot tab's red point is visible.
        assertTrue(hotRedPoint().isShown());
        tap("热门");
        assertFalse(hotRedPoint().isShown());
        // A second launch still leaves the point hidden, so the seen state outlasts the activity.
        start(null);
        assertFalse(hotRedPoint().isShown());
    }

    @Test
    public void hotTabRetriesAfterAFailedLoad() throws Exception {
        // With the server stopped, the hot tab's load fails and shows the retry text in place of
        // the sections.
        server.stop();
        assertTrue(start("热门").contains("加载失败，点击重试"));
        // Port 0 lets the new server take any free port, so the app has to be pointed at it again
        // before the retry tap.
        server = Server.start(0);
        TestSupport.pointAppAt(server);
        List<String> texts = tap("加载失败，点击重试");
        assertTrue(texts.toString(), texts.contains("热门点击"));
        assertFalse(texts.contains("加载失败，点击重试"));
    }

    @Test
    public void libraryTabShowsCategoriesAndRanks() throws Exception {
        List<String> texts = start("书库");
        // no sex chosen: the female categories and those for both
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("言情", "悬疑", "点击榜", "新书榜", "好评榜", "更多",
                "男生榜", "都市点击榜", "全站榜", "完结榜")));
        // 都市 belongs to neither of those groups, so it must be missing.
        assertFalse(texts.contains("都市"));
    }

    @Test
    public void findTabShowsTheRowsAndTheAdverts() throws Exception {
        List<String> texts = start("发现");
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("书单", "VIP专区", "书评广场", "书荒互助", "扫一扫",
                "青云剑录", "编辑推荐")));
    }

    @Test
    public void leavingWhileTheFindTabsAdvertsLoadTakesNoCallback() throws Exception {
        // Built directly rather than through start, so the controller is at hand to pause, stop
        // and destroy the activity.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.settle();
        synchronized (server.store) { // the server answers once the app is gone
            TestSupport.tap(main.get().getWindow().getDecorView(), "发现");
            // The activity is destroyed while the store is still locked. The final settle then
            // lets the late answer arrive, and the test passes as long as nothing throws.
            main.pause().stop().destroy();
        }
        TestSupport.settle();
    }

    /**
     * Writes group 1 and two books straight into the database: one book assigned to that group and
     * one with no group set.
     */
    private static void saveTwoBooksOneInGroup() throws Exception {
        Injector injector = RoboGuice.getInjector(RuntimeEnvironment.getApplication());
        injector.getInstance(DBHelper.class).getDao(BookGroup.class).create(new BookGroup(1, "武侠"));
        Book grouped = new Book("2003", "灵山异闻", "", "", "", "", Book.FROM_DOWNLOAD);
        grouped.setGroupId(1);
        injector.getInstance(BookDao.class).saveBook(grouped);
        injector.getInstance(BookDao.class).saveBook(new Book("1003", "楼顶的菜园", "", "", "", "", Book.FROM_DOWNLOAD));
    }

    private View hotRedPoint() {
        // Takes the red point from the second child of the tab bar, the one the red-point test
        // expects to clear after tapping 热门.
        return ((ViewGroup) activity.findViewById(R.id.sdk_tab_bar)).getChildAt(1).findViewById(R.id.sdk_tab_red_point);
    }

    private List<String> start(String tab) throws Exception {
        // Each call launches a new MainActivity and overwrites the field, so views from an earlier
        // launch are no longer checked.
        activity = TestSupport.start(MainActivity.class, null);
        return tab == null ? texts() : tap(tab);
    }

    /** Taps the view showing text as a user would, then lets the work finish. */
    private List<String> tap(String text) throws Exception {
        TestSupport.tap(activity, text);
        return texts();
    }

    /**
     * Reads the activity held in the field, so the texts come from whichever launch start made
     * last.
     */
    private List<String> texts() {
        return TestSupport.texts(activity);
    }
}
