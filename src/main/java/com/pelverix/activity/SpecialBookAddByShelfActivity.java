/*
 * Lets the user pick books from the shelf for the caller. The root level lists the shelf's groups,
 * which are not selectable, followed by the default group's books. Tapping a group replaces the
 * list with that group's books, and back returns to the root. Selections live in selectedBooks,
 * keyed by book ID, so they survive moves between groups, and the action bar button returns them
 * under "data". The loading flag and currentGroup together keep one book load at a time and catch
 * up to the last tapped group.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.ui.adapter.AdapterEntity;
import com.core.sdk.ui.adapter.AdapterItem;
import com.core.sdk.ui.adapter.OnAdapterItemStateChangeListener;
import com.core.sdk.utils.StringUtil;
import com.pelverix.R;
import com.pelverix.adapter.SpecialBookAddByShelfAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.holder.CommonStatus;
import com.pelverix.model.Book;
import com.pelverix.model.BookGroup;
import com.pelverix.task.BookLoadFromLocalTask;
import com.pelverix.task.GroupLoadTask;
import com.pelverix.util.PathUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import roboguice.inject.InjectView;

public class SpecialBookAddByShelfActivity extends SupperActivity implements AdapterView.OnItemClickListener {
    /**
     * Group ID 0 marks the root. Comparisons use group IDs only, and currentGroup only ever
     * receives clones, never this shared instance.
     */
    private static final BookGroup DEFAULT_SHELF_GROUP = new BookGroup(0, "我的书架");

    @InjectView(R.id.fg_book_list_all_lv)
    ListView listView;

    private SpecialBookAddByShelfAdapter adapter;

    private HashMap<String, Book> selectedBooks = new HashMap<>();

    /**
     * True while a BookLoadFromLocalTask runs; cleared in its onFinally.
     */
    private boolean loading = false;

    public static Intent createIntent(Context context) {
        return new Intent(context, SpecialBookAddByShelfActivity.class);
    }

    @Override
    protected int getContentView() {
        return R.layout.act_special_book_add_by_shelf;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        listView.setOnItemClickListener(this);
        this.adapter = new SpecialBookAddByShelfAdapter(this);
        listView.setAdapter(this.adapter);
        this.reloadGroupBooks();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            adapter.destory();
        }
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        ActionBarMenu.ItemView iv0 = new ActionBarMenu.ItemView(createActionBarTextView("完成", 16));
        iv0.setClickable(true);
        List<ActionBarMenu.ItemView> ivList = new ArrayList<>();
        ivList.add(iv0);
        ActionBarMenu actionBarMenu = new ActionBarMenu("添加书籍");
        actionBarMenu.setItems(ivList);
        return actionBarMenu;
    }

    @Override
    public void onActionBarClick(View v) {
        super.onActionBarClick(v);
        // Collected from the map, so books picked in other groups are included. With none picked
        // no result is set, and the caller sees RESULT_CANCELED.
        ArrayList<Book> books = new ArrayList<>(selectedBooks.values());
        if (books.size() > 0) {
            Intent data = new Intent();
            Bundle bundle = new Bundle();
            bundle.putSerializable("data", books);
            data.putExtras(bundle);
            setResult(RESULT_OK, data);
        }
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List positions include header views, so subtracting them gives the adapter index; a
        // negative result is a header tap and is ignored.
        int adjustedPosition = position - listView.getHeaderViewsCount();
        if (adjustedPosition >= 0) {
            Object item = adapter.getItem(adjustedPosition).getData();
            if (item instanceof Book) {
                // Flips the book's selected state in place, redraws, then mirrors the new state
                // into selectedBooks.
                CommonStatus commonStatus = adapter.getItem(adjustedPosition).getState();
                commonStatus.setSelected(!commonStatus.isSelected());
                adapter.notifyDataSetChanged();
                updateSelection((Book) item, commonStatus.isSelected());
            } else if (item instanceof BookGroup) {
                BookGroup bookGroup = (BookGroup) item;
                // currentGroup is set before the load, so a load already running picks this group
                // up when it ends.
                currentGroup = bookGroup.cloneSlef();
                loadBooksFromGroup(bookGroup);
            }
        }
    }

    private volatile BookGroup currentGroup = DEFAULT_SHELF_GROUP.cloneSlef();

    /**
     * At the root, groups load first and the default group's books are requested from onFinally,
     * so books follow the groups even when the group load fails or returns none. Inside a group,
     * only that group's books are reloaded.
     */
    private void reloadGroupBooks() {
        if (adapter == null) {
            return;
        }
        if (currentGroup.getGroupId() == DEFAULT_SHELF_GROUP.getGroupId()) {
            new GroupLoadTask(this) {
                @Override
                protected void onSuccess(List<BookGroup> bookGroups) throws Exception {
                    // Clearing first drops the previous list. An empty group result leaves the
                    // list empty until the books arrive.
                    adapter.clearItems();
                    if (bookGroups == null || bookGroups.size() == 0) {
                        return;
                    }
                    for (int i = 0; i < bookGroups.size(); i++) {
                        BookGroup bookGroup = bookGroups.get(i);
                        CommonStatus status = new CommonStatus(false);
                        status.setSelectable(false);
                        adapter.addItem(bookGroup, status);
                    }
                }

                @Override
                protected void onFinally() throws RuntimeException {
                    loadBooksFromGroup(DEFAULT_SHELF_GROUP);
                }
            }.execute();

        } else {
            loadBooksFromGroup(currentGroup);
        }
    }

    private void loadBooksFromGroup(BookGroup group) {
        // A load requested while another runs is dropped. A group tap during a load therefore
        // changes currentGroup, and the running load loads that group when it ends.
        if (this.loading) {
            return;
        }
        this.loading = true;

        new BookLoadFromLocalTask(this, group, false, null, false) {
            @Override
            protected void onSuccess(List<Book> books) throws Exception {
                super.onSuccess(books);
                // At the root the list is not cleared, so the books append after the groups;
                // inside a group they replace it. The check reads currentGroup as it stands when
                // the result arrives.
                if (currentGroup.getGroupId() != DEFAULT_SHELF_GROUP.getGroupId()) {
                    adapter.clearItems();
                }
                if (books == null || books.size() == 0) {
                    return;
                }
                // Skips imported books, books with a pending import path, books with no path, and
                // books whose lower-cased path ends in .txt, .epub or .pdf. Each kept book starts
                // selected when its ID is already in selectedBooks.
                for (Book bk : books) {
                    if (bk.isImportedBook()) {
                        continue;
                    }
                    if (StringUtil.isNotEmpty(bk.getTmpImportFilePath())) {
                        continue;
                    }
                    String bkPath = StringUtil.toLowerCase(PathUtil.getPdfV2BookPath(bk));
                    if (bkPath.isEmpty()) {
                        continue;
                    }
                    if (bkPath.endsWith(".txt") || bkPath.endsWith(".epub") || bkPath.endsWith(".pdf")) {
                        continue;
                    }
                    CommonStatus status = new CommonStatus(selectedBooks.containsKey(bk.getBookID()));
                    status.setSelectable(true);
                    adapter.addItem(bk, status, itemStateListener);
                }

            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                // Cleared before the catch-up call below, which the guard at the top would
                // otherwise drop.
                loading = false;
                adapter.notifyDataSetChanged();
                // A group tapped while this load ran is loaded now.
                if (currentGroup.getGroupId() != group.getGroupId()) {
                    loadBooksFromGroup(currentGroup);
                }
            }
        }.execute();
    }

    /**
     * Removes only when the ID is present; selecting the same ID again replaces the stored book.
     */
    private void updateSelection(Book bk, boolean sel) {
        if (sel) {
            selectedBooks.put(bk.getBookID(), bk);
        } else {
            if (selectedBooks.containsKey(bk.getBookID())) {
                selectedBooks.remove(bk.getBookID());
            }
        }
    }

    /**
     * Attached to each book item. When the adapter reports a state change, selectedBooks follows
     * the item's selected flag, the same update onItemClick makes.
     */
    OnAdapterItemStateChangeListener<AdapterEntity, CommonStatus> itemStateListener = new OnAdapterItemStateChangeListener<AdapterEntity, CommonStatus>() {
        @Override
        public void onStateChanged(AdapterItem<AdapterEntity, CommonStatus> adapterItem, View itemView, int... types) {
            Book bk = (Book) adapterItem.getData();
            boolean sel = adapterItem.getState().isSelected();
            updateSelection(bk, sel);
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only a first back press (repeat count 0) inside a group is handled here: it returns to
        // the root, reloads and consumes the key. At the root, and for other keys or repeats,
        // default handling applies.
        boolean handled = false;
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            if (currentGroup.getGroupId() != DEFAULT_SHELF_GROUP.getGroupId()) {
                currentGroup = DEFAULT_SHELF_GROUP.cloneSlef();
                reloadGroupBooks();
                handled = true;
            }
        }
        if (!handled) {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    protected void onGoBack() {
        if (currentGroup.getGroupId() != DEFAULT_SHELF_GROUP.getGroupId()) {
            currentGroup = DEFAULT_SHELF_GROUP.cloneSlef();
            reloadGroupBooks();
        } else {
            super.onGoBack();
        }
    }

}
