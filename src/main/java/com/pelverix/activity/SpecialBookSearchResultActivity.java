/*
 * Shows keyword search results, 25 books a page, for ticking. The "keyword" extra titles the
 * action bar and is passed to BookKeyWorsSearchTask for each page. stateOf gives every loaded row
 * an unticked BookListStatus. "确定" gathers the selected rows of every page loaded so far and
 * returns them as the result.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.ui.adapter.AdapterEntity;
import com.core.sdk.ui.adapter.AdapterItem;
import com.core.sdk.ui.listview.PullToRefreshListView;
import com.pelverix.R;
import com.pelverix.adapter.BookListAdapter;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.base.SupperActivity;
import com.pelverix.holder.BookListStatus;
import com.pelverix.model.Book;
import com.pelverix.task.BookKeyWorsSearchTask;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * Books matching a keyword (25 a page), to tick; "确定" gives the ticked books back
 * (RESULT_OK, ArrayList&lt;Book&gt; under "data").
 */
public class SpecialBookSearchResultActivity extends SupperActivity {

    @InjectView(R.id.fg_book_list_all_lv)
    PullToRefreshListView listView;

    @InjectView(R.id.fg_book_list_all_retry)
    View retryView;

    private BookListAdapter adapter;

    public static Intent createIntent(Context context, String keyword) {
        Intent intent = new Intent(context, SpecialBookSearchResultActivity.class);
        intent.putExtra("keyword", keyword);
        return intent;
    }

    @Override
    protected int getContentView() {
        return R.layout.fg_book_list_only;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        return createTextItemMenu(getIntent().getStringExtra("keyword"), "确定");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new BookListAdapter(this);
        listView.setAdapter(adapter);
        new PagedList<AdapterEntity, BookListStatus>(listView, retryView, adapter, 25, false) {
            @Override
            protected BaseRoboAsyncTask<List<Book>> newTask(int page) {
                // The keyword is read from the intent for each page; it is null if the activity
                // was started without createIntent.
                return new BookKeyWorsSearchTask(SpecialBookSearchResultActivity.this, getIntent().getStringExtra("keyword"), page);
            }

            @Override
            protected BookListStatus stateOf(AdapterEntity book) {
                // Rows on every page start unticked; books picked on earlier visits to this screen
                // are not carried in.
                return new BookListStatus(true, false);
            }
        }.loadPage(1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            adapter.destory();
        }
    }

    @Override
    public void onActionBarClick(View v) {
        ArrayList<Book> books = new ArrayList<>();
        // Walks all adapter rows, so ticks on any page loaded so far are included.
        for (AdapterItem<AdapterEntity, BookListStatus> item : adapter.getItems()) {
            if (item.getState().isSelected()) {
                books.add((Book) item.getData());
            }
        }
        // With nothing ticked, no result is set, so the caller gets RESULT_CANCELED and null data.
        if (books.size() > 0) {
            Intent data = new Intent();
            data.putExtra("data", books);
            setResult(RESULT_OK, data);
        }
        // Finishes in both cases, so "确定" with no ticks simply closes the screen.
        finish();
    }
}
