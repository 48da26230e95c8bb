/*
 * Tests bookmarks and notes end to end in the reader, reusing BookReadingTest's helpers to open
 * book 1001 and its table of contents. addNote acts out a long press on a line of text and fills
 * in the note dialog. deleteFirst long-presses the first row of the shown tab and picks delete
 * from the popup. The test adds one of each, checks that each tab lists it, and checks that
 * deleting it leaves the tab empty.
 */
package com.pelverix.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.pelverix.R;
import com.pelverix.ServerTest;
import com.pelverix.TestSupport;
import com.pelverix.core.PageInfo;
import com.pelverix.core.wdiget.CurlView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A bookmark and a note made in the reader are listed in its table of contents and deleted there. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class BookmarkNoteTest extends ServerTest {

    @Before
    public void setUp() throws Exception {
        // The reader needs book 1001 downloaded.
        BookDownloadTest.download("1001", "雨巷书店");
    }

    /** Holds a finger on the page's second line, writes the note and saves it. */
    private static void addNote(Activity reader, String remark) {
        CurlView v = (CurlView) reader.findViewById(R.id.act_book_reading_curl_view);
        PageInfo page = v.getCurPageInfo();
        // The y is the vertical middle of the page's second line: the top of the showable after
        // the page's first one, plus half a line height, so the press lands on text.
        float y = page.getShowables().get(page.getPositionRecord().getStartShowableIndex() + 1).getTop() + page.getLineHeight() / 2;
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, v.getWidth() / 2f, y, 0));
        // Moving the paused looper one second forward while the finger is still down lets the long
        // press fire and show the note dialog.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) Shadows.shadowOf(dialog).getView()).setText(remark);
        // The dialog's view is the text field, and its positive button saves the note.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The UP uses the same down time as the DOWN, which closes the gesture after the note is
        // saved.
        v.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, v.getWidth() / 2f, y, 0));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** Long-presses the first row of the shown tab and taps 删除. */
    private static void deleteFirst(Activity dir) throws Exception {
        ListView list = (ListView) dir.findViewById(R.id.act_book_dir_list_lv);
        // The first row comes right after any header views.
        int pos = list.getHeaderViewsCount();
        // The long-click listener is called directly with a null view, because the row is found by
        // its position and id alone.
        list.getOnItemLongClickListener().onItemLongClick(list, null, pos, list.getItemIdAtPosition(pos));
        View popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        popup.findViewById(R.id.popup_book_mark_edit_del_tv).performClick();
        TestSupport.settle();
        // After the delete no rows are left besides headers and footers, so each tab must hold
        // exactly one entry before it.
        assertEquals(0, list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
    }

    @Test
    public void bookmarkAndNoteAreListedAndDeleted() throws Exception {
        Activity reader = BookReadingTest.openReader("1001").get();
        // A middle tap shows the menu with its bookmark button.
        BookReadingTest.tap(reader, 0.5f);
        reader.findViewById(R.id.act_book_reading_menu_mark).performClick();
        assertEquals("已添加书签", ShadowToast.getTextOfLatestToast());
        addNote(reader, "想去这家书店");
        assertEquals("已保存笔记", ShadowToast.getTextOfLatestToast());

        Activity dir = BookReadingTest.openDir(reader);
        dir.findViewById(R.id.act_book_dir_tab_mark).performClick();
        TestSupport.settle();
        List<String> texts = TestSupport.texts(dir);
        // The bookmark row shows the heading of the chapter it was made in.
        assertTrue(texts.toString(), texts.contains("第一章 雨天开门"));
        deleteFirst(dir);

        dir.findViewById(R.id.act_book_dir_tab_note).performClick();
        TestSupport.settle();
        texts = TestSupport.texts(dir);
        // A note row ends with the note's text after its label.
        assertTrue(texts.toString(), texts.stream().anyMatch(s -> s.endsWith("笔记:想去这家书店")));
        deleteFirst(dir);
        assertFalse(TestSupport.texts(dir).stream().anyMatch(s -> s.contains("想去这家书店")));
    }
}
