/*
 * Tests importing local text files, which are written under PathUtil.basePath before the browser
 * opens. The scan list or the folder browser picks them, the import button moves them onto the
 * shelf, and the reader then shows their text. write places the files, openBrowser reaches the
 * browser from the shelf as a user would, tapRow selects a row by file name, and back sends a full
 * Back press and runs the main looper. The tests check the import button's counter, the shelf rows
 * in the book database, the closing of the progress dialog and the path shown while browsing.
 */
package com.pelverix.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.core.sdk.ui.adapter.AdapterItem;
import com.pelverix.R;
import com.pelverix.ServerTest;
import com.pelverix.TestSupport;
import com.pelverix.model.Book;
import com.pelverix.model.FileItem;
import com.pelverix.util.PathUtil;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Local .txt files: found by the scan or by browsing folders, imported to the shelf and read. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class FileImportTest extends ServerTest {

    /**
     * A heading line followed by 400 copies of one ten-character sentence: (7 + 4000 CJK chars × 3
     * bytes) + space + two newlines gives 12024 bytes in UTF-8, which the first test expects to
     * see listed as 12KB. new char[400] holds NUL chars that replace turns into the sentence.
     */
    private static final String TEXT = "第一章 雨夜来客\n" + new String(new char[400]).replace("\0", "窗外的雨下了一整夜。") + "\n";

    /**
     * Paths are relative to PathUtil.basePath; FileUtils.writeStringToFile creates missing parent
     * folders, so 小说/ needs no separate mkdir.
     */
    private static File write(String path, String text) throws Exception {
        File f = new File(PathUtil.basePath + path);
        FileUtils.writeStringToFile(f, text, StandardCharsets.UTF_8);
        return f;
    }

    /** The file browser as the shelf's 导入本机书籍 opens it. */
    private static Activity openBrowser() throws Exception {
        MainActivity main = TestSupport.start(MainActivity.class, null);
        main.findViewById(R.id.home_fg_shelf_import).performClick();
        return TestSupport.follow(main, FileBrowserActivity.class);
    }

    /** Taps the list's row of the file or folder with this name. */
    @SuppressWarnings("unchecked")
    private static void tapRow(ListView list, String name) {
        // Rows are AdapterItem wrappers, so the match is on the wrapped FileItem's file name, not
        // on the row text; the first match wins.
        for (int i = 0; i < list.getCount(); i++) {
            if (((AdapterItem<FileItem, ?>) list.getItemAtPosition(i)).getData().getFile().getName().equals(name)) {
                // Passes the index as both position and id, with no row view.
                list.performItemClick(null, i, i);
                return;
            }
        }
        // A name that isn't listed fails the test here instead of tapping some other row.
        throw new AssertionError(name + " not listed");
    }

    private static void back(Activity a) {
        // Sends a full press, down then up, so handlers on either event see it.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void scannedTxtFileIsImportedToTheShelfAndRead() throws Exception {
        File book = write("小说/雨夜.txt", TEXT);
        write("小说/太短.txt", "第一章 太短\n只有一行。\n");
        write("小说/" + new String(new char[30]).replace("\0", "长") + ".txt", TEXT);
        Activity a = openBrowser();
        ListView list = (ListView) a.findViewById(R.id.act_file_browser_lv);
        // Three files are written but the scan lists only one, 雨夜.txt: the file with a one-line
        // body and the one with a 30-character name are left out.
        assertEquals(1, list.getCount());
        TextView importView = (TextView) a.findViewById(R.id.act_file_browser_import_tv);

        tapRow(list, "雨夜.txt");
        // The button counts the selected files; one tap has selected 雨夜.txt.
        assertEquals("导入书架(1)", importView.getText().toString());
        importView.performClick();
        TestSupport.settle();
        // The book is read back from the database: its title is the file name without .txt, and it
        // keeps the path of the source file.
        List<Book> shelf = BookDownloadTest.bookDao().getLocalImportedBooks();
        assertEquals(1, shelf.size());
        assertEquals("雨夜", shelf.get(0).getBookTitle());
        assertEquals(book.getAbsolutePath(), shelf.get(0).getTmpImportFilePath());

        // After import the row shows the size and 已导入. Tapping it again no longer counts it, so
        // the button reads 导入书架(0).
        assertTrue(TestSupport.texts(a).toString(), TestSupport.texts(a).contains("12KB  已导入"));
        tapRow(list, "雨夜.txt");
        assertEquals("导入书架(0)", importView.getText().toString());

        Activity reader = BookReadingTest.openReader(shelf.get(0).getBookID()).get();
        String page = BookReadingTest.pageText(reader);
        // The page starts with the heading and the first sentence run together, so the newline
        // between them is not in pageText.
        assertTrue(page, page.startsWith("第一章 雨夜来客窗外的雨下了一整夜。"));
    }

    @Test
    public void leavingDuringAnImportClosesItsProgress() throws Exception {
        write("小说/雨夜.txt", TEXT);
        MainActivity main = TestSupport.start(MainActivity.class, null);
        main.findViewById(R.id.home_fg_shelf_import).performClick();
        // Built through its own controller from the intent MainActivity started, so the test can
        // pause, stop and destroy it itself.
        ActivityController<FileBrowserActivity> browser = Robolectric.buildActivity(FileBrowserActivity.class, Shadows.shadowOf(main).getNextStartedActivity()).setup();
        TestSupport.settle();
        tapRow((ListView) browser.get().findViewById(R.id.act_file_browser_lv), "雨夜.txt");
        Dialog before = ShadowDialog.getLatestDialog();
        browser.get().findViewById(R.id.act_file_browser_import_tv).performClick();
        // Runs main-looper tasks one at a time until a new dialog is showing, so the browser is
        // torn down while the import is still under way rather than after it ends.
        while (ShadowDialog.getLatestDialog() == before || !ShadowDialog.getLatestDialog().isShowing())
            Shadows.shadowOf(Looper.getMainLooper()).runOneTask(); // until the import shows its progress
        Dialog progress = ShadowDialog.getLatestDialog();
        browser.pause().stop().destroy();
        // Destroying the browser must also have dismissed the progress dialog.
        assertFalse(progress.isShowing());
    }

    @Test
    public void browsingEntersAFolderAndBackGoesUpToTheRoot() throws Exception {
        write("小说/雨夜.txt", TEXT);
        Activity a = openBrowser();
        // Switches from the scan list to the folder view, which has its own ListView and a path
        // label.
        a.findViewById(R.id.act_file_browser_button_browser_local_book).performClick();
        ListView list = (ListView) a.findViewById(R.id.act_file_browser_lv_for_dir);
        TextView path = (TextView) a.findViewById(R.id.act_file_browser_cur_file_path_tv);
        // Kept to compare paths: entering 小说 appends /小说, and Back returns to this same text.
        String root = path.getText().toString();

        tapRow(list, "小说");
        assertEquals(root + "/小说", path.getText().toString());
        assertEquals(1, list.getCount());
        tapRow(list, "雨夜.txt");
        assertEquals("导入书架(1)", ((TextView) a.findViewById(R.id.act_file_browser_import_tv)).getText().toString());

        back(a);
        assertEquals(root, path.getText().toString());
        List<String> texts = TestSupport.texts(a);
        // Back at the root, the listing shows 小说 again and does not list AIReader.
        assertTrue(texts.toString(), texts.contains("小说") && !texts.contains("AIReader"));
        // Back pressed at the root closes the browser instead of going further up.
        back(a);
        assertTrue(a.isFinishing());
    }
}
