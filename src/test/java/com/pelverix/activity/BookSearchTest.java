/*
 * Tests the search flow that starts from the main screen's tab at index 3. The search bar opens
 * BookSearchActivity, and a keyword typed and submitted there opens BookListActivity. The helpers
 * openSearch and search chain those steps, and titles reads the listed books from the list
 * adapter. Other tests cover the typing suggestions, the search history and the purchase adverts
 * on the same tab.
 */
package com.pelverix.activity;

import android.view.View;
import android.widget.EditText;

import com.core.sdk.ui.adapter.AdapterItem;
import com.pelverix.R;
import com.pelverix.ServerTest;
import com.pelverix.TestSupport;
import com.pelverix.model.Book;
import com.pelverix.task.LoadSearchHistoryTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.pelverix.TestSupport.follow;
import static com.pelverix.TestSupport.openTab;
import static com.pelverix.TestSupport.tap;
import static com.pelverix.TestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** 发现 (its purchase adverts) -> search bar -> BookSearchActivity -> keyword -> BookListActivity, as a new (temporary) user. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class BookSearchTest extends ServerTest {

    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Each test starts on tab 3, where the search bar and the advert grid are.
        main = openTab(3);
    }

    @Test
    public void aKeywordOfATitleListsThatBook() throws Exception {
        BookListActivity list = search(openSearch(), "雨巷");
        assertEquals(Arrays.asList("雨巷书店"), titles(list));
        // The keyword itself also appears on the result screen.
        assertTrue(texts(list).toString(), texts(list).contains("雨巷"));
    }

    @Test
    public void aKeywordMatchingNothingShowsSorryAndSuggestions() throws Exception {
        BookListActivity list = search(openSearch(), "无此书名");
        List<String> texts = texts(list);
        assertTrue(texts.toString(), texts.contains("抱歉，没找到你要的书哦 ⊙︿⊙"));
        assertTrue(texts.toString(), texts.contains("猜你喜欢"));
        assertFalse(titles(list).isEmpty());
        assertTrue(texts.toString(), texts.contains(titles(list).get(0)));
        // The sorry message must lie wholly above the suggested rows: its bottom edge (screen y
        // plus height) may not pass the top of the list.
        int[] sorry = new int[2], rows = new int[2];
        list.emptyView.getLocationOnScreen(sorry);
        list.bookListView.getLocationOnScreen(rows);
        assertTrue(sorry[1] + list.emptyView.getHeight() + " > " + rows[1], sorry[1] + list.emptyView.getHeight() <= rows[1]);
    }

    @Test
    public void anEmptyKeywordIsRefused() throws Exception {
        BookSearchActivity search = openSearch();
        ((EditText) search.findViewById(R.id.act_book_search_key_et)).setText("  ");
        // A keyword made only of blanks counts as empty. It is refused with a toast and no
        // activity is started.
        search.findViewById(R.id.act_book_search_key_btn).performClick();
        assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());
        assertNull(Shadows.shadowOf(search).getNextStartedActivity());
    }

    @Test
    public void typingSuggestsTheKeywordMatchingHotKeysAndBooks() throws Exception {
        BookSearchActivity search = openSearch();
        ((EditText) search.findViewById(R.id.act_book_search_key_et)).setText("海");
        // Suggestions are built after the text changes, so queued work is settled before they are
        // read.
        TestSupport.settle();
        List<String> texts = texts(search.findViewById(R.id.act_book_search_key_lenovo_lv));
        // The typed keyword comes first, then a hot key containing it. Book titles containing it
        // are listed too, and titles without it are left out.
        assertEquals(texts.toString(), Arrays.asList("海", "海边"), texts.subList(0, 2));
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("星海炼心", "海边的钢琴")));
        assertFalse(texts.toString(), texts.contains("雨巷书店"));
    }

    @Test
    public void aTappedHotKeyIsSearchedAndKeptInTheHistory() throws Exception {
        // Fifty entries fill the history, so adding the tapped key must drop the oldest one.
        for (int i = 0; i < 50; i++)
            LoadSearchHistoryTask.addSearchHistory("旧词" + i); // a full history
        BookSearchActivity search = openSearch();
        // Tapping a hot key runs the search straight away, with no submit button.
        tap(search.findViewById(R.id.act_book_search_key_hot_gv), "书店");
        assertEquals(Arrays.asList("雨巷书店"), titles(follow(search, BookListActivity.class)));

        search = openSearch();
        // newest first, the oldest of a full history dropped (PathUtil's paths are static, so earlier
        // tests of this JVM may have left entries)
        assertEquals(Arrays.asList("书店", "旧词49"), texts(search.findViewById(R.id.act_book_search_key_history_lv)).subList(0, 2));
        // Clearing the history removes its heading from the screen.
        search.findViewById(R.id.act_book_search_key_clear).performClick();
        TestSupport.settle();
        assertTrue(texts(search).toString(), !texts(search).contains("搜索历史"));
    }

    @Test
    public void thePurchaseAdvertsShowAndOpenTheirList() throws Exception {
        View adverts = main.findViewById(R.id.act_book_search_advert_gv);
        // The advert grid shows exactly these two entries, in this order.
        assertEquals(Arrays.asList("青云剑录", "编辑推荐"), texts(adverts));
        tap(adverts, "编辑推荐");
        List<String> titles = titles(follow(main, RecommendBookListActivity.class));
        // the books in most book lists first, then by clicks; the books in no list last
        assertEquals("青云剑录", titles.get(0));
        assertEquals(Arrays.asList("晚风与你", "梧桐信笺", "楼顶的菜园"), titles.subList(9, 12));
    }

    /** The 发现 tab's search bar, as a user taps it. */
    private BookSearchActivity openSearch() throws Exception {
        // Clicks the search bar on the main tab and follows it to the activity it starts.
        main.findViewById(R.id.act_book_search_start_layout).performClick();
        return follow(main, BookSearchActivity.class);
    }

    private BookListActivity search(BookSearchActivity search, String key) throws Exception {
        ((EditText) search.findViewById(R.id.act_book_search_key_et)).setText(key);
        search.findViewById(R.id.act_book_search_key_btn).performClick();
        return follow(search, BookListActivity.class);
    }

    /** Titles of the book rows of a list screen, in order. */
    static List<String> titles(BookListActivity list) {
        // Reads the adapter's items rather than the views, so the order is the adapter's and rows
        // not laid out on screen are counted too.
        List<String> titles = new ArrayList<String>();
        for (AdapterItem<?, ?> item : list.adapter.getItems()) {
            titles.add(((Book) item.getData()).getBookTitle());
        }
        return titles;
    }
}
