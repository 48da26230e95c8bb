/*
 * Collects books for a new book list across several screens, then publishes it. The picked books
 * and their tick states live in two static maps keyed by book id. They outlive this activity being
 * finished and started again, until clearState() runs. Results from the shelf or search pickers
 * are merged into the maps, and showBooks rebuilds every adapter row from them. A tap on a row
 * goes through tickListener, which writes the new tick back into the maps. Publishing sends the
 * selected rows with the "name" and "desc" extras to SpecialCreateTask. On success it clears the
 * static state and returns the Special.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.ui.adapter.AdapterEntity;
import com.core.sdk.ui.adapter.AdapterItem;
import com.core.sdk.ui.adapter.OnAdapterItemStateChangeListener;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.R;
import com.pelverix.adapter.BookListAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.holder.BookListStatus;
import com.pelverix.model.Book;
import com.pelverix.model.Special;
import com.pelverix.task.specialbook.SpecialCreateTask;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * Second step of a new book list: books added from the shelf or by search (ticked ones are kept,
 * also when going back to edit the title), then "发布" publishes the list and gives it back
 * (RESULT_OK, Special under "data").
 */
public class SpecialBookIssueActivity extends SupperActivity implements View.OnClickListener {

    /**
     * Both codes only choose which picker opens; onActivityResult ignores requestCode, so both
     * results go through the same merge.
     */
    private static final int REQUEST_SHELF = 1, REQUEST_SEARCH = 2;

    /** The books picked for the list being made, by book id; cleared by clearState(). */
    private static final LinkedHashMap<String, Book> books = new LinkedHashMap<>();
    /**
     * Tick state per book id, with the same keys as books; updateCount counts the true values
     * here, not the adapter rows.
     */
    private static final LinkedHashMap<String, Boolean> ticked = new LinkedHashMap<>();

    @InjectView(R.id.act_sbi_count)
    TextView countView;

    @InjectView(R.id.act_sbi_add_by_shelf)
    View addByShelfView;

    @InjectView(R.id.act_sbi_add_by_search)
    View addBySearchView;

    @InjectView(R.id.act_sbi_list)
    ListView listView;

    private BookListAdapter adapter;

    /**
     * Every row shares this listener. It saves the row's new selected flag under its book id, so a
     * later showBooks (after another picker returns) restores the tick instead of resetting it.
     */
    private final OnAdapterItemStateChangeListener<AdapterEntity, BookListStatus> tickListener =
            new OnAdapterItemStateChangeListener<AdapterEntity, BookListStatus>() {
                @Override
                public void onStateChanged(AdapterItem<AdapterEntity, BookListStatus> item, View view, int... params) {
                    ticked.put(((Book) item.getData()).getBookID(), item.getState().isSelected());
                    updateCount();
                }
            };

    /**
     * Name and desc are only carried as extras; they are read back unchanged when "发布" starts
     * SpecialCreateTask.
     */
    public static Intent newIntent(Context context, String name, String desc) {
        Intent intent = new Intent(context, SpecialBookIssueActivity.class);
        intent.putExtra("name", name);
        intent.putExtra("desc", desc);
        return intent;
    }

    /**
     * Static so it needs no instance; onSuccess calls it after publishing, so the next list starts
     * with empty maps.
     */
    public static void clearState() {
        books.clear();
        ticked.clear();
    }

    @Override
    protected int getContentView() {
        return R.layout.act_special_book_issue;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        return createTextItemMenu("添加书籍", "发布");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new BookListAdapter(this);
        listView.setAdapter(adapter);
        addByShelfView.setOnClickListener(this);
        addBySearchView.setOnClickListener(this);
        showBooks();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            adapter.destory();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the two add views are registered with this listener, so any other view reaching
        // here is the search view.
        if (v == addByShelfView) {
            startActivityForResult(SpecialBookAddByShelfActivity.createIntent(this), REQUEST_SHELF);
        } else {
            startActivityForResult(SpecialBookAddBySearchActivity.createIntent(this), REQUEST_SEARCH);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker, or one finished without setting a result, comes back without
        // RESULT_OK or data and changes nothing.
        if (resultCode == RESULT_OK && data != null) {
            for (Book book : (ArrayList<Book>) data.getSerializableExtra("data")) {
                // Keyed by id, so picking the same book again keeps one entry in its first
                // position, as LinkedHashMap keeps insertion order on a re-put. The newer Book
                // object replaces the old one and the book is ticked again, even if it was
                // unticked before.
                books.put(book.getBookID(), book);
                ticked.put(book.getBookID(), true);
            }
            showBooks();
        }
    }

    @Override
    public void onActionBarClick(View v) {
        // Built from the adapter rows rather than the ticked map; the two agree because
        // tickListener copies every tap into ticked.
        final List<Book> picked = new ArrayList<>();
        for (AdapterItem<AdapterEntity, BookListStatus> item : adapter.getItems()) {
            if (item.getState().isSelected()) {
                picked.add((Book) item.getData());
            }
        }
        // With nothing ticked, no request is sent.
        if (picked.isEmpty()) {
            ToastUtil.show(this, "请添加书籍");
            return;
        }
        new SpecialCreateTask(this, getIntent().getStringExtra("name"), getIntent().getStringExtra("desc"), picked) {
            @Override
            protected void onSuccess(Special special) throws Exception {
                super.onSuccess(special);
                ToastUtil.show(SpecialBookIssueActivity.this, "书单发布成功");
                // State is cleared only on success; if the task fails, the books and ticks stay so
                // the user can press "发布" again.
                clearState();
                Intent data = new Intent();
                data.putExtra("data", special);
                setResult(RESULT_OK, data);
                finish();
            }
        }.execute();
    }

    /** The picked books, each ticked; a tap on a row unticks it (and the count follows). */
    private void showBooks() {
        adapter.clearItems();
        for (Book book : books.values()) {
            // ticked.get is unboxed here. Every key in books also has an entry in ticked, because
            // onActivityResult writes both, so this is never null.
            adapter.addItem(book, new BookListStatus(true, ticked.get(book.getBookID())), tickListener);
        }
        adapter.notifyDataSetChanged();
        updateCount();
    }

    private void updateCount() {
        int n = 0;
        // For example, three books with one unticked give "已选2本".
        for (boolean b : ticked.values()) {
            n += b ? 1 : 0;
        }
        countView.setText("已选" + n + "本");
    }
}
