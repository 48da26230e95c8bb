/*
 * Seeds the app's database through DAOs taken from the RoboGuice injector, then runs each load
 * task with ServerLoadTasksTest.run and checks the value that reached its result handler. No
 * server is involved, so the class does not extend ServerTest and only starts the app's services
 * in setUp. The last test saves through SettingService and the default message sender, which needs
 * a settle before the database is read back.
 */
package com.pelverix.task;

import android.app.Activity;

import com.core.sdk.core.BaseApplication;
import com.google.inject.Injector;
import com.pelverix.TestSupport;
import com.pelverix.core.ReadRecord;
import com.pelverix.db.BookDao;
import com.pelverix.db.DBHelper;
import com.pelverix.db.PageInfoPositionRecordDao;
import com.pelverix.db.ReadRecordDao;
import com.pelverix.model.Book;
import com.pelverix.model.BookGroup;
import com.pelverix.model.PageInfoPositionRecord;
import com.pelverix.service.SettingService;
import com.pelverix.util.ShareRefrenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import roboguice.RoboGuice;
import roboguice.activity.RoboActivity;

import static com.pelverix.task.ServerLoadTasksTest.run;
import static org.junit.Assert.assertEquals;

/** The first commit's tasks that load from the database, and the shelf group rule of SettingService's save. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@SuppressWarnings("unchecked")
public class DatabaseLoadTasksTest {

    private Activity activity;
    private Injector injector;
    private BookDao bookDao;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServices();
        activity = Robolectric.buildActivity(RoboActivity.class).setup().get();
        injector = RoboGuice.getInjector(activity);
        // A single BookDao from the activity's injector serves every test in the class.
        bookDao = injector.getInstance(BookDao.class);
    }

    /**
     * Builds a downloaded or imported book titled 书 plus the id, with file path books/<id>.txt.
     * The group id is set after construction because the constructor takes none.
     */
    private Book book(String id, int from, int groupId) {
        Book b = new Book(id, "书" + id, "作者", null, "books/" + id + ".txt", null, from);
        b.setGroupId(groupId);
        return b;
    }

    @Test
    public void groupsCountTheirShelfBooks() throws Exception {
        injector.getInstance(DBHelper.class).getDao(BookGroup.class).create(new BookGroup(1, "武侠"));
        injector.getInstance(DBHelper.class).getDao(BookGroup.class).create(new BookGroup(2, "言情"));
        bookDao.saveBook(book("1001", Book.FROM_DOWNLOAD, 1));
        bookDao.saveBook(book("1002", Book.FROM_DOWNLOAD, 1));
        bookDao.saveBook(book("1003", Book.FROM_DOWNLOAD, 0));
        List<BookGroup> groups = (List<BookGroup>) run(new GroupLoadTask(activity));
        // Group 1 holds books 1001 and 1002, so its count is 2. Group 2 holds none. Book 1003, in
        // group 0, counts toward neither, and get(0) is group 1 here.
        assertEquals(2, groups.get(0).getBookCount());
        assertEquals(0, groups.get(1).getBookCount());
    }

    @Test
    public void importedFilesMapToTheirBooksAndDownloadsAreLeftOut() throws Exception {
        Book imported = book("m1", Book.FROM_IMPORT, 0);
        // The temporary import path becomes the map key, with the book id as its value.
        imported.setTmpImportFilePath("/sdcard/书/a.txt");
        bookDao.saveBook(imported);
        bookDao.saveBook(book("1001", Book.FROM_DOWNLOAD, 0));
        // The downloaded book 1001 is left out, so the map holds exactly one entry.
        assertEquals(Collections.singletonMap("/sdcard/书/a.txt", "m1"), run(new LoadAlreadlyImportedBookList(activity)));
    }

    @Test
    public void readRecordsFillTheCacheAndSeedTheLastReadBook() throws Exception {
        ReadRecordDao dao = injector.getInstance(ReadRecordDao.class);
        ReadRecord later = ReadRecord.create("1002");
        later.setLastReadTime("2024-05-02 09:00:00");
        later.setChapter(7);
        ReadRecord earlier = ReadRecord.create("1001");
        earlier.setLastReadTime("2024-05-01 09:00:00");
        // The later-read record is saved first, so the last-read book must be chosen by read time,
        // not by save order.
        dao.saveReadRecord(later);
        dao.saveReadRecord(earlier);
        assertEquals(2, ((List<ReadRecord>) run(new ReadRecordAllListLoadTask(activity))).size());
        // getRecordProgress is static and reads the cache the task just filled; for 1002 it gives
        // 7, the chapter that was set.
        assertEquals(7, ReadRecordAllListLoadTask.getRecordProgress("1002"));
        assertEquals("1002", ShareRefrenceUtil.getLastReadBookId());
    }

    @Test
    public void notesAreCountedPerBookLeavingDeletedOnesOut() throws Exception {
        PageInfoPositionRecordDao dao = injector.getInstance(PageInfoPositionRecordDao.class);
        // Saves three notes on book 1001 with opState 0, 1 and 2. A count of 2 below means one of
        // those states is left out as deleted.
        for (int state = 0; state < 3; state++) {
            PageInfoPositionRecord note = new PageInfoPositionRecord(0, 0, 0, 0, 5);
            note.setBook(book("1001", Book.FROM_DOWNLOAD, 0));
            note.setOpState(state);
            dao.saveOrUpdateRecord(note);
        }
        Map<String, PageInfoPositionRecordDao.TempSampleBook> books = (Map<String, PageInfoPositionRecordDao.TempSampleBook>) run(new UserNotesNumTask(activity));
        assertEquals(2, books.get("1001").getCount());
    }

    @Test
    public void bookSavedAgainWithoutAGroupKeepsItsShelfGroup() throws Exception {
        bookDao.saveBook(book("1001", Book.FROM_DOWNLOAD, 2));
        // Resaves the book with group -1, and the stored group 2 must survive the save.
        SettingService.sendSaveBook(book("1001", Book.FROM_DOWNLOAD, -1), BaseApplication.getDefaultMessageSender());
        TestSupport.settle();
        assertEquals(2, bookDao.getBookById("1001").getGroupId());
    }
}
