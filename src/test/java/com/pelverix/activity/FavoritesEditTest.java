/*
 * Drives the favourites list of the Me tab against the test server. setUp files two books as
 * favourites for the user the app logged in as, opens 我的收藏, and checks that both titles show. Each
 * test then edits the list through taps. The first deletes one selected book after the confirm
 * dialog and checks both the server's favourites and the shown titles. The second clears the
 * selection with Back and checks that 删除 then stops at a toast. serverFavorites reads the server's
 * store directly, so those checks do not depend on what the screen shows.
 */
package com.pelverix.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;

import com.google.gson.JsonObject;
import com.pelverix.R;
import com.pelverix.ServerTest;
import com.pelverix.TestSupport;
import com.pelverix.model.User;
import com.pelverix.util.ShareRefrenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.pelverix.TestSupport.follow;
import static com.pelverix.TestSupport.openTab;
import static com.pelverix.TestSupport.tap;
import static com.pelverix.TestSupport.texts;
import static com.pelverix.activity.BookSearchTest.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** 我的 -> 我的收藏 -> 编辑 -> select -> 删除 -> confirm: the books leave the favourites. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "h1600dp") // a screen tall enough for every row of 我的
public class FavoritesEditTest extends ServerTest {

    /**
     * Read once in setUp, so the store calls and serverFavorites use the same user id and the same
     * getLgaxy value.
     */
    private User user;
    private BookListActivity list;

    @Before
    public void setUp() throws Exception {
        MainActivity main = openTab(4);
        user = ShareRefrenceUtil.getUser(); // the new user's temporary login
        // The store is shared with the server, so writes hold its lock; both books are filed
        // before the list opens, so the screen loads them when it first shows.
        synchronized (server.store) {
            server.store.collect(user.getUserID(), user.getLgaxy(), "1001", true);
            server.store.collect(user.getUserID(), user.getLgaxy(), "1002", true);
        }
        tap(main.findViewById(R.id.fg_user_center_list_view), "我的收藏");
        list = follow(main, BookListActivity.class);
        // The precondition both tests rely on: 1001 and 1002 shown in that order, as 雨巷书店 then
        // 夜班地铁.
        assertEquals(Arrays.asList("雨巷书店", "夜班地铁"), titles(list));
    }

    @Test
    public void aSelectedBookIsDeletedAfterTheConfirmation() throws Exception {
        View root = list.getWindow().getDecorView();
        tap(root, "编辑");
        tap(list.bookListView, "雨巷书店");
        // Cleared just before 删除, so the dialog read next can only be the one that tap opened.
        ShadowAlertDialog.reset();
        tap(root, "删除");
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否确认删除当前书籍?", Shadows.shadowOf(confirm).getMessage());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.settle();

        // The server keeps only 1002, the list has reloaded to its one title, and the toolbar
        // shows 编辑 again because edit mode has ended.
        assertEquals(Arrays.asList("1002"), serverFavorites());
        assertEquals(Arrays.asList("夜班地铁"), titles(list));
        assertTrue(texts(list).toString(), texts(list).contains("编辑"));
    }

    @Test
    public void backClearsTheSelectionSoDeletingNothingIsRefused() throws Exception {
        View root = list.getWindow().getDecorView();
        tap(root, "编辑");
        tap(list.bookListView, "雨巷书店");
        // Back while editing leaves edit mode and drops the selection instead of closing the
        // screen, as the next two asserts show.
        list.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(list.isFinishing());
        assertTrue(texts(list).toString(), texts(list).contains("编辑"));

        tap(root, "编辑");
        // Reset so that assertNull below proves 删除 opened no dialog at all.
        ShadowAlertDialog.reset();
        tap(root, "删除");
        assertEquals("请选择要删除的书籍", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Nothing reached the server: both favourites remain, in the order they were filed.
        assertEquals(Arrays.asList("1001", "1002"), serverFavorites());
    }

    /**
     * Reads page 1 of the user's favourites from the store under its lock and returns their bookID
     * values in the order the store gives.
     */
    private List<String> serverFavorites() throws Exception {
        List<String> ids = new ArrayList<String>();
        synchronized (server.store) {
            for (JsonObject book : server.store.favorites(user.getUserID(), user.getLgaxy(), 1))
                ids.add(book.get("bookID").getAsString());
        }
        return ids;
    }
}
