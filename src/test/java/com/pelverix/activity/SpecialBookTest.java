/*
 * Tests 书单 lists from start to finish against the test server. Each screen is opened by a tap and
 * followed with TestSupport.follow. When a screen finishes, back hands its result to the screen
 * that started it, which is how selected books travel up from search or the shelf to the issue
 * screen. The create screen's length checks on title and description are tested. openMakersList
 * builds a list owned by another user, so that collecting and granting gold can be checked against
 * the gold in the server's store. tearDown clears the issue screen's state after each test.
 */
package com.pelverix.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.ServerTest;
import com.pelverix.TestSupport;
import com.pelverix.util.ShareRefrenceUtil;
import com.pelverix.http.BookSeriesService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** 书单: made with books found by search, shown in the lists, collected and granted gold. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SpecialBookTest extends ServerTest {

    @After
    public void tearDown() {
        SpecialBookIssueActivity.clearState(); // as the create screen does when it closes
    }

    @Test
    public void aListMadeWithTwoFoundBooksIsShownInTheLists() throws Exception {
        MainActivity main = TestSupport.start(MainActivity.class, null);
        TestSupport.tap(main, "发现");
        TestSupport.tap(main, "书单");
        // 书单 on the 发现 tab opens the list screen, where 创建 begins a new list.
        SpecialBookListActivity lists = TestSupport.follow(main, SpecialBookListActivity.class);
        TestSupport.tap(lists, "创建");
        SpecialBookCreateActivity create = TestSupport.follow(lists, SpecialBookCreateActivity.class);
        ((EditText) create.findViewById(R.id.act_special_create_name)).setText("听海的两本书");
        ((EditText) create.findViewById(R.id.act_special_create_desc)).setText("星空与海边，各有一段安静的故事。");
        TestSupport.tap(create, "下一步");
        SpecialBookIssueActivity issue = TestSupport.follow(create, SpecialBookIssueActivity.class);
        TestSupport.tap(issue, "搜索添加");
        SpecialBookAddBySearchActivity search = TestSupport.follow(issue, SpecialBookAddBySearchActivity.class);
        ((EditText) search.findViewById(R.id.act_sblab_search_txt_new)).setText("海");
        search.findViewById(R.id.act_sblab_search_iv).performClick();
        SpecialBookSearchResultActivity found = TestSupport.follow(search, SpecialBookSearchResultActivity.class);
        // Both found books are selected before 确定, so the issue screen later counts 已选2本.
        TestSupport.tap(found, "星海炼心");
        TestSupport.tap(found, "海边的钢琴");
        TestSupport.tap(found, "确定");
        // Results travel back in reverse order of opening: result screen to search, search to
        // issue, then issue to create and create to lists.
        back(search, found);
        TestSupport.tap(search, "确定");
        back(issue, search);
        assertTrue(TestSupport.texts(issue).contains("已选2本"));
        TestSupport.tap(issue, "发布");
        back(create, issue);
        back(lists, create);
        // The first list view shows the new list with its count 2本; after switching to 全部 the same
        // view lists it too.
        List<String> mine = TestSupport.rows(lists, R.id.fg_book_list_all_lv);
        assertTrue(mine.toString(), mine.contains("听海的两本书") && mine.contains("2本"));
        TestSupport.tap(lists, "全部");
        assertTrue(TestSupport.rows(lists, R.id.fg_book_list_all_lv).contains("听海的两本书"));
    }

    @Test
    public void downloadedBooksAreAddedFromTheShelf() throws Exception {
        MainActivity main = TestSupport.start(MainActivity.class, null);
        // Both books are downloaded first, so the shelf picker has them to offer.
        BookDownloadTest.download("1001", "雨巷书店");
        BookDownloadTest.download("1003", "楼顶的菜园");
        // The issue screen is started directly with a title and description, bypassing the create
        // screen.
        SpecialBookIssueActivity issue = TestSupport.start(SpecialBookIssueActivity.class, SpecialBookIssueActivity.newIntent(main, "书架上的两本书", "从书架上挑出的两本温情小书。"));
        TestSupport.tap(issue, "从书架添加");
        SpecialBookAddByShelfActivity shelf = TestSupport.follow(issue, SpecialBookAddByShelfActivity.class);
        TestSupport.tap(shelf, "雨巷书店");
        TestSupport.tap(shelf, "楼顶的菜园");
        TestSupport.tap(shelf, "完成");
        back(issue, shelf);
        assertTrue(TestSupport.texts(issue).contains("已选2本"));
    }

    @Test
    public void aShortTitleOrDescriptionIsRefused() throws Exception {
        SpecialBookCreateActivity create = TestSupport.start(SpecialBookCreateActivity.class, SpecialBookCreateActivity.newIntent(TestSupport.start(MainActivity.class, null)));
        ((EditText) create.findViewById(R.id.act_special_create_name)).setText("海边");
        ((EditText) create.findViewById(R.id.act_special_create_desc)).setText("星空与海边，各有一段安静的故事。");
        // A two-character title with a valid description fails on the title.
        TestSupport.tap(create, "下一步");
        assertEquals("标题不能少于5个字符", ShadowToast.getTextOfLatestToast());
        ((EditText) create.findViewById(R.id.act_special_create_name)).setText("听海的两本书");
        ((EditText) create.findViewById(R.id.act_special_create_desc)).setText("星空与海边");
        // A six-character title passes, but the five-character description is under 10.
        TestSupport.tap(create, "下一步");
        assertEquals("简介不能少于10个字符", ShadowToast.getTextOfLatestToast());
        // Neither refused attempt started the next screen.
        assertNull(Shadows.shadowOf(create).getNextStartedActivity());
    }

    @Test
    public void anotherUsersListIsCollectedAndGrantedGold() throws Exception {
        // Signs in for 20 gold first, so the grant can be paid.
        SpecialBookDetailsActivity details = openMakersList(20);
        details.findViewById(R.id.layout_special_book_list_details_header_is_collect_cb).performClick();
        TestSupport.settle();
        assertEquals("1", text(details, R.id.layout_special_book_list_details_header_collect_count_tv));
        grant(details);
        // The grant moves 10 gold: the list's total shows 10, the reader keeps 10 of the 20, and
        // the maker has 10.
        assertEquals("10", text(details, R.id.act_special_book_detail_grant_total_goldnum_tv));
        // The reader's gold is looked up with the login user's getLgaxy value as the password
        // argument.
        assertEquals(10f, gold(ShareRefrenceUtil.getLoginUser().getUserID(), ShareRefrenceUtil.getLoginUser().getLgaxy()), 0);
        assertEquals(10f, gold("maker", "pw123"), 0);
    }

    @Test
    public void aGrantBeyondTheGoldIsNotSent() throws Exception {
        // With no sign-in gold, the grant stops at the recharge prompt, the total stays 0 and the
        // maker receives nothing.
        SpecialBookDetailsActivity details = openMakersList(0);
        grant(details);
        assertEquals("金币不足，是否充值？", Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertEquals("0", text(details, R.id.act_special_book_detail_grant_total_goldnum_tv));
        assertEquals(0f, gold("maker", "pw123"), 0);
    }

    /** A list by the user "maker", opened from 书单 by the new user after signing in for signGold (0: no sign-in). */
    private SpecialBookDetailsActivity openMakersList(int signGold) throws Exception {
        // The maker owns the list, which is created directly through BookSeriesService with two
        // book ids joined by :::.
        server.store.register("maker", "pw123", "造书人");
        new BookSeriesService().createSpecial("maker", "pw123", "造书人的推理书单", "三个小镇与海港的谜题。", "4001:::4003");
        MainActivity main = TestSupport.start(MainActivity.class, null);
        if (signGold > 0) {
            // The sign screen gets signGold through its intent; tapping 签到 signs in for that
            // amount.
            TestSupport.tap(TestSupport.start(TaskCenterSignActivity.class, TaskCenterSignActivity.newIntent(main, signGold)), "签到");
        }
        SpecialBookListActivity lists = TestSupport.start(SpecialBookListActivity.class, SpecialBookListActivity.createIntent(main));
        TestSupport.tap(lists, "造书人的推理书单");
        return TestSupport.follow(lists, SpecialBookDetailsActivity.class);
    }

    /** Hands the finished screen's result back to the screen that started it. */
    private static void back(Activity to, Activity finished) throws Exception {
        // Passes the finished screen's own start intent, result code and result intent to
        // receiveResult, as a return from that screen would.
        ShadowActivity s = Shadows.shadowOf(finished);
        Shadows.shadowOf(to).receiveResult(finished.getIntent(), s.getResultCode(), s.getResultIntent());
        TestSupport.settle();
    }

    private static void grant(SpecialBookDetailsActivity details) throws Exception {
        TestSupport.tap(details, "打赏");
        // The first dialog after 打赏 is the chooser; its positive button confirms the default
        // choice, which in the test above moves 10 gold.
        AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
        choose.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.settle();
    }

    private float gold(String userId, String pwd) throws Exception {
        // The store is shared with the server, so it is read under its lock.
        synchronized (server.store) {
            return server.store.userInfo(userId, pwd).get("androidGoldNum").getAsFloat();
        }
    }

    private static String text(SpecialBookDetailsActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
