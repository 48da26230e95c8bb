/*
 * Tests reading-progress sync for a logged-in user. setUp registers reader01 on the test server,
 * stores progress for book 1002 there as if read on another phone, logs in, and saves a downloaded
 * book and an imported file with local read records. The tests open the sync list, the cloud shelf
 * and the experience screen, trigger a sync and check both sides. The server must hold the
 * downloaded book's progress, the local database must get the server's progress, and the screens
 * must show counts, percentages and the new sync time. serverProgress reads the server back by
 * syncing an empty list.
 */
package com.pelverix.activity;

import android.app.Activity;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pelverix.R;
import com.pelverix.ServerTest;
import com.pelverix.TestSupport;
import com.pelverix.core.ReadRecord;
import com.pelverix.db.BookDao;
import com.pelverix.db.ReadRecordDao;
import com.pelverix.model.Book;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import roboguice.RoboGuice;
import server.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.pelverix.TestSupport.texts;

/** 阅读进度同步: local progress goes up, the server's comes down, the new sync time shows. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class BookSyncListActivityTest extends ServerTest {

    @Before
    public void setUp() throws Exception {
        // The server account must exist before progress can be stored for it and before the app
        // logs in with it.
        server.store.register("reader01", "secret", "书虫");
        // read on another phone: 夜班地铁 at 30%
        server.store.syncProgress("reader01", "secret", "[{\"bookid\":\"1002\",\"chapter\":2,\"perInChapter\":0.5,\"totalPercent\":30,"
                + "\"lastReadDate\":\"2020-01-02 10:00:00\",\"bookTitle\":\"夜班地铁\",\"bookAuthor\":\"周行\",\"bookSize\":3000}]", "");
        TestSupport.logIn("reader01", "secret");
        // readHereBefore writes the local side, which the sync under test uploads.
        readHereBefore();
    }

    /** On this phone 雨巷书店 was downloaded and read to 42.5% (chapter 3), and an imported file (not synced) read too. */
    static void readHereBefore() throws Exception {
        // The size of 6000 is used by the experience screen, together with 42.5%, to work out the
        // reading time.
        Book book = new Book("1001", "雨巷书店", "林默", "images/cover_1001.png", "books/1001.txt", "", Book.FROM_DOWNLOAD);
        book.setBookSize(6000);
        inject(BookDao.class).saveBook(book);
        // An imported book gets the same read record; the sync test checks that it is left off the
        // server.
        inject(BookDao.class).saveBook(new Book("imported1", "手抄本", "", null, "/sdcard/手抄本.txt", "", Book.FROM_IMPORT));
        for (String id : new String[]{"1001", "imported1"}) {
            // Both records are chapter 3 at 42.5%, so only the book's origin tells them apart.
            ReadRecord record = ReadRecord.createRecord(id);
            record.setChapter(3);
            record.setTotalPercent(42.5f);
            inject(ReadRecordDao.class).saveReadRecord(record);
        }
    }

    static <T> T inject(Class<T> type) {
        // Takes instances from the RoboGuice injector of the test application, so the test works
        // with the DAOs as the app's injector supplies them.
        return RoboGuice.getInjector(RuntimeEnvironment.getApplication()).getInstance(type);
    }

    /** The server's entry for the book (all the user's entries come back with an empty date). */
    static JsonObject serverProgress(Server server, String bookId) throws Exception {
        // Syncing an empty list uploads nothing and returns the user's entries on the server. The
        // method returns null when the book has no entry.
        for (JsonObject p : server.store.syncProgress("reader01", "secret", "[]", "")) {
            if (p.get("bookid").getAsString().equals(bookId)) {
                return p;
            }
        }
        return null;
    }

    @Test
    public void syncUploadsLocalProgressTakesTheServersAndShowsTheNewSyncTime() throws Exception {
        Activity sync = Robolectric.buildActivity(BookSyncListActivity.class, BookSyncListActivity.newIntent(RuntimeEnvironment.getApplication())).setup().get();
        TestSupport.settle();
        TextView syncTime = (TextView) sync.findViewById(R.id.item_user_center_new_header_2_sync_time);
        // Before any sync, the header shows the never-synced text.
        assertEquals("最后同步时间:未同步过", syncTime.getText().toString());

        sync.findViewById(R.id.item_user_center_new_sync_layout).performClick();
        TestSupport.settle();
        assertEquals("同步成功", ShadowToast.getTextOfLatestToast());
        // After the sync, the server holds the downloaded book's percentage and chapter.
        assertEquals(42.5f, serverProgress(server, "1001").get("totalPercent").getAsFloat(), 0f);
        assertEquals(3, serverProgress(server, "1001").get("chapter").getAsInt());
        assertNull(serverProgress(server, "imported1"));
        // The sync time is shown as year-month-day hour:minute:second.
        assertTrue(syncTime.getText().toString(), syncTime.getText().toString().matches("最后同步时间:\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        // The server's 30% for book 1002 is now in the local database.
        assertEquals(30f, inject(ReadRecordDao.class).getReadRecord("1002").getTotalPercent(), 0f);
        List<String> texts = texts(sync);
        // Two books are listed, and in the default order the one read on the other phone comes
        // first.
        assertTrue(texts.toString(), texts.contains("2本") && texts.indexOf("夜班地铁") < texts.indexOf("雨巷书店"));

        // 按作者排序: 林默 before 周行
        sync.findViewById(R.id.item_user_center_new_header_2_sort_method).performClick();
        // The sort choices are in a popup window, taken here as the application's latest one.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.popup_book_sort_tv_sort_author).performClick();
        TestSupport.settle();
        texts = texts(sync);
        assertTrue(texts.toString(), texts.contains("按作者排序") && texts.indexOf("雨巷书店") < texts.indexOf("夜班地铁"));
    }

    @Test
    public void theCloudShelfSyncsAndListsTheBooksAndTheExperienceShowsTheServersFigures() throws Exception {
        Activity cloud = Robolectric.buildActivity(UserCloudBookShelfActivity.class, UserCloudBookShelfActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        TestSupport.settle();
        assertTrue(texts(cloud).toString(), texts(cloud).contains("未同步过"));
        cloud.findViewById(R.id.act_user_cloud_bf_synchronous_layout).performClick();
        TestSupport.settle();
        List<String> texts = texts(cloud);
        // The cloud shelf lists both synced books, with percentages shown to one decimal place.
        assertTrue(texts.toString(), texts.contains("共2本") && texts.contains("已读42.5%") && texts.contains("已读30.0%"));
        assertTrue(texts.toString(), ((TextView) cloud.findViewById(R.id.act_user_cloud_bf_last_time)).getText().toString().matches("\\d{4}-\\d\\d-\\d\\d.*同步"));

        Activity experience = Robolectric.buildActivity(UserExperienceActivity.class, UserExperienceActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        // Traced: 2550 plus 900 is 3450 bytes, a third of that is 1150 characters, and 1150 / 500
        // = 2.3, which is shown as 2 minutes.
        TestSupport.settle();
        // 2 books, none finished; (6000 * 42.5% + 3000 * 30%) bytes / 3 = 1150 characters, at 500 a minute; read on 2 days
        assertEquals("[书虫, 2本, 读过书籍, 0本, 读完书籍, 2分钟, 阅读时长, 2天, 使用天数]", texts(experience).toString());
    }
}
