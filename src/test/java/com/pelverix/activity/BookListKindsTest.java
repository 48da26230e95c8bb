/*
 * Tests the book lists reached from the 书库 tab, and the search results list, against the local
 * server. Each test opens a list through taps on the main screen or by intent. It then compares
 * the titles shown, via BookSearchTest.titles, with the expected books in order. The tests cover a
 * category's free books and its tags, sort tabs switched during a load, a rank split by category,
 * a failed rank load with retry, a hot tag, and paging. The paging test adds books to the server's
 * store and scrolls to the end of the list to load the next page. It then reuses the list screen
 * for a rank through onNewIntent.
 */
package com.pelverix.activity;

import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;

import com.core.sdk.ui.listview.PullToRefreshListView;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pelverix.R;
import com.pelverix.ServerTest;
import com.pelverix.TestSupport;
import com.pelverix.model.Category;
import com.pelverix.model.Rank;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import java.util.Arrays;
import java.util.List;

import server.Server;

import static com.pelverix.TestSupport.follow;
import static com.pelverix.TestSupport.openTab;
import static com.pelverix.TestSupport.tap;
import static com.pelverix.TestSupport.texts;
import static com.pelverix.activity.BookSearchTest.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The book lists the 书库 tab leads to: a category (and its tags), a rank, a hot tag; paging. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "h1600dp") // a screen tall enough for every row of 书库's lists
public class BookListKindsTest extends ServerTest {

    @Test
    public void aCategoryListsItsFreeBooksAndItsTagsListTheirs() throws Exception {
        MainActivity main = openTab(2);
        tap(main.findViewById(R.id.fg_book_library_rb_classify_list), "悬疑");
        BookListPagerActivityNew pager = follow(main, BookListPagerActivityNew.class);
        // The tag "android:switcher:<pager id>:0" is how a FragmentPagerAdapter names its first
        // page, here the free books.
        View free = pager.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.act_book_list_pager_vp + ":0").getView();
        List<String> texts = texts(free);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("消失的钟声", "雾港疑案")));
        // A book of another category or outside the free list must not appear.
        assertFalse(texts.toString(), texts.contains("第七个房间") || texts.contains("雨巷书店"));

        tap(free.findViewById(R.id.layout_category_header_gv), "推理");
        assertEquals(Arrays.asList("第七个房间", "消失的钟声", "雾港疑案"), titles(follow(pager, BookListActivity.class)));
    }

    @Test
    public void aSortTabPickedWhileTheLastOneLoadsShowsItsOwnOrder() throws Exception {
        BookListActivity list = TestSupport.start(BookListActivity.class,
                BookListActivity.categoryIntent(RuntimeEnvironment.getApplication(), new Category(2, "玄幻")));
        // The list opens with a single title, and a tap on 最新 reloads it with the category's three
        // books.
        assertEquals(Arrays.asList("灵山异闻"), titles(list));
        tap(list, "最新");
        assertEquals(Arrays.asList("星海炼心", "灵山异闻", "青云剑录"), titles(list));
        // Hot is tapped and rating follows without settling, so the hot request is still loading
        // when rating is chosen; the rating order must win.
        list.findViewById(R.id.fg_book_list_all_radio_button_hot).performClick();
        list.findViewById(R.id.fg_book_list_all_radio_button_rating).performClick();
        TestSupport.settle();
        assertEquals(Arrays.asList("青云剑录", "星海炼心", "灵山异闻"), titles(list));
    }

    @Test
    public void aRankSplitByCategoryListsTheCategorysBooksMostReadFirst() throws Exception {
        MainActivity main = openTab(2);
        tap(main.findViewById(R.id.fg_book_library_rb_rank_list), "点击榜");
        RankListActivity ranks = follow(main, RankListActivity.class);
        tap(ranks.findViewById(R.id.act_rank_list_lv), "悬疑点击榜");
        assertEquals(Arrays.asList("第七个房间", "消失的钟声", "雾港疑案"), titles(follow(ranks, BookListActivity.class)));
    }

    @Test
    public void aRankThatFailedToLoadOffersARetry() throws Exception {
        MainActivity main = openTab(2);
        // The server is stopped before the rank is opened, so its load fails and the retry view is
        // shown.
        server.stop();
        tap(main.findViewById(R.id.layout_book_lib_classify_header_top_tag), "点击榜");
        BookListActivity list = follow(main, BookListActivity.class);
        assertEquals(View.VISIBLE, list.retryView.getVisibility());
        assertTrue(titles(list).isEmpty());

        // A new server with the default data replaces the stopped one, and the app is pointed at
        // its address before the retry.
        server = Server.start(0);
        TestSupport.pointAppAt(server);
        list.retryView.performClick();
        TestSupport.settle();
        assertEquals(View.GONE, list.retryView.getVisibility());
        assertEquals("青云剑录", titles(list).get(0));
        // The retried load shows a full rank of 12 books, 青云剑录 first.
        assertEquals(12, titles(list).size());
    }

    @Test
    public void aHotTagListsItsBooks() throws Exception {
        MainActivity main = openTab(2);
        main.findViewById(R.id.layout_book_lib_classify_header_tag).performClick();
        HotTagsActivity tags = follow(main, HotTagsActivity.class);
        tap(tags.findViewById(R.id.act_hot_tags_gv), "短篇");
        assertEquals(Arrays.asList("晚风与你", "夜班地铁", "灵山异闻"), titles(follow(tags, BookListActivity.class)));
    }

    @Test
    public void aFullPageIsFollowedByTheNextAtTheEndOfTheList() throws Exception {
        JsonArray books = server.store.list("books").getAsJsonArray();
        // Locks the store while it is changed, so the server's threads do not read the list
        // halfway through.
        synchronized (server.store) {
            for (int i = 1; i <= 26; i++) {
                JsonObject copy = books.get(0).getAsJsonObject().deepCopy();
                // The copies get ids 9101 to 9126 and titles 雨巷书店1 to 雨巷书店26, so 雨巷 matches 27
                // books with the original.
                copy.addProperty("bookID", "9" + (100 + i));
                copy.addProperty("bookTitle", "雨巷书店" + i);
                books.add(copy);
            }
        }
        MainActivity main = openTab(3);
        main.findViewById(R.id.act_book_search_start_layout).performClick();
        BookSearchActivity search = follow(main, BookSearchActivity.class);
        ((EditText) search.findViewById(R.id.act_book_search_key_et)).setText("雨巷");
        search.findViewById(R.id.act_book_search_key_btn).performClick();
        BookListActivity list = follow(search, BookListActivity.class);
        // 25 books and no advert row: the ad stand-in answers no ad
        List<String> first = titles(list);
        // The first page holds 25 books, so a full page was returned.
        assertEquals(25, first.size());

        scrollToEnd(list.bookListView);
        List<String> all = titles(list);
        // Scrolling to the end loads the second page, which adds the 2 remaining books: 25 + 2 =
        // 27.
        assertEquals(27, all.size());
        assertEquals(first, all.subList(0, 25));

        scrollToEnd(list.bookListView);
        // The second page was short, so another scroll adds nothing.
        assertEquals(all, titles(list));

        // the screen reused for a rank (38 books) starts at its first page
        list.onNewIntent(BookListActivity.createIntent(list, new Gson().fromJson(server.store.list("ranks").getAsJsonArray().get(0), Rank.class)));
        TestSupport.settle();
        // The rank's 38 books start again at a first page of 25, not at the search's paging state.
        assertEquals(25, titles(list).size());
    }

    /** Scrolls to the last book and stops there, as a user's fling ends. */
    private static void scrollToEnd(PullToRefreshListView listView) throws Exception {
        listView.setSelection(listView.getCount() - 2); // the last book; the footer is not selectable
        // Runs the main looper's pending work so the list lays out at the new position before the
        // scroll state is reported.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // Reports the scroll as stopped; an idle state at the end of the list is what these tests
        // rely on to request the next page.
        listView.onScrollStateChanged(listView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // Waits for the page request and its rows, so titles read afterwards include the new page.
        TestSupport.settle();
    }
}
