/*
 * Checks the per-book notes screen that 我的笔记 opens, covering deleting one note, deleting all of a
 * book's notes and sharing a note. setUp saves two notes for one book directly into the
 * PageInfoPositionRecordDao obtained through BookSyncListActivityTest.inject, then opens the notes
 * list, where both appear under that book. openTheBooksNotes clicks the book, pauses the list and
 * builds the detail screen from the Intent that was started. Tests later resume the list to see
 * the changed count. confirm presses the positive button of the latest alert dialog, which each
 * delete asks for.
 */
package com.pelverix.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import com.pelverix.R;
import com.pelverix.TestSupport;
import com.pelverix.db.PageInfoPositionRecordDao;
import com.pelverix.model.Book;
import com.pelverix.model.PageInfoPositionRecord;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** 我的笔记 -> a book's notes: one shared, one or all of them deleted. Notes live on the phone only. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class UserNotesDetailListActivityTest {

    /**
     * This is kept as a controller rather than an Activity so that tests can pause and resume the
     * list around the detail screen.
     */
    private ActivityController<UserNotesListActivity> notes;

    @Before
    public void setUp() throws Exception {
        Book book = new Book("1001", "雨巷书店", "林默", "images/cover_1001.png", "books/1001.txt", "", Book.FROM_DOWNLOAD);
        PageInfoPositionRecordDao dao = BookSyncListActivityTest.inject(PageInfoPositionRecordDao.class);
        for (String text : new String[]{"雨落在青石板上。", "书店的灯亮到深夜。"}) {
            // The last argument is the note text's length; the two notes differ only in their
            // text.
            PageInfoPositionRecord note = new PageInfoPositionRecord(0, 1, 0, 1, text.length());
            note.setBook(book);
            note.setChapterTitle("第一章 雨巷");
            note.setOriginalText(text);
            note.setRemarksText("想起了那个下雨的夏天");
            note.setActionType(1);
            note.setLastModifyTime(System.currentTimeMillis());
            // Each save must report success, otherwise the counts the tests start from would be
            // wrong.
            assertTrue(dao.saveOrUpdateRecord(note));
        }
        notes = Robolectric.buildActivity(UserNotesListActivity.class, UserNotesListActivity.createIntent(RuntimeEnvironment.getApplication())).setup();
        TestSupport.settle();
    }

    /** Taps the book in 我的笔记; the notes screen it opens, loaded. */
    private Activity openTheBooksNotes() throws Exception {
        ListView list = (ListView) notes.get().findViewById(R.id.act_user_simple_list_view);
        // Position 0 is the only book, because both notes belong to book 1001.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent intent = Shadows.shadowOf(notes.get()).getNextStartedActivity();
        // Pausing the list matches leaving it for the detail screen; the later resume() is what
        // brings its count up to date.
        notes.pause();
        Activity detail = Robolectric.buildActivity(UserNotesDetailListActivity.class, intent).setup().get();
        TestSupport.settle();
        return detail;
    }

    private static void confirm() throws Exception {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.settle();
    }

    @Test
    public void aNoteDeletedFromTheListIsGoneThereAndFromTheBooksCount() throws Exception {
        assertTrue(TestSupport.texts(notes.get()).toString(), TestSupport.texts(notes.get()).contains("共2条笔记"));
        Activity detail = openTheBooksNotes();
        assertTrue(TestSupport.texts(detail).toString(), TestSupport.texts(detail).contains("共2条笔记"));
        ListView list = (ListView) detail.findViewById(R.id.act_user_notes_detail_list);
        // Skips the header views to reach the first note's row, whose delete button opens the
        // confirmation dialog.
        list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.item_user_notes_detail_list_delete).performClick();
        assertEquals("是否清除当前笔记?", Shadows.shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        confirm();
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertTrue(TestSupport.texts(detail).toString(), TestSupport.texts(detail).contains("共1条笔记"));
        // The DAO itself must hold exactly one record for book 1001, not just the screen.
        assertEquals(1, BookSyncListActivityTest.inject(PageInfoPositionRecordDao.class).getRecordsByBookId("1001").size());

        // Resuming the paused list makes it show the new total of 1.
        notes.resume();
        TestSupport.settle();
        assertTrue(TestSupport.texts(notes.get()).toString(), TestSupport.texts(notes.get()).contains("共1条笔记"));
    }

    @Test
    public void aSharedNoteReachesTheSocialServiceAsAPicture() throws Exception {
        Activity detail = openTheBooksNotes();
        ListView list = (ListView) detail.findViewById(R.id.act_user_notes_detail_list);
        list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.item_user_notes_detail_list_share).performClick();
        // The toast reports that no platform is available, yet the request is still logged with
        // empty text on both sides and an image; the regex accepts any width and height.
        assertEquals("没有可用的分享平台, 无法分享", ShadowToast.getTextOfLatestToast());
        String shared = ShadowLog.getLogsForTag("UMSocialService").get(0).msg;
        assertTrue(shared, shared.matches("share panel:  \\|  \\| image \\d+x\\d+"));
    }

    @Test
    public void deletingAllTheBooksNotesClosesItsScreenAndLeavesNoNotes() throws Exception {
        Activity detail = openTheBooksNotes();
        // The header button deletes every note of the book after a single confirmation.
        detail.findViewById(R.id.act_user_notes_detail_header_delete_notes).performClick();
        confirm();
        // With no notes left, the detail screen finishes itself.
        assertTrue(detail.isFinishing());
        notes.resume();
        TestSupport.settle();
        assertTrue(TestSupport.texts(notes.get()).toString(), TestSupport.texts(notes.get()).contains("还没有笔记"));
    }
}
