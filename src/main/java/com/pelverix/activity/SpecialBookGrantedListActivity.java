/*
 * Shows, page by page, who granted gold to one book list. The Special arrives in the intent under
 * "sbm". A PagedList bound to the list view, retry view and adapter asks LoadGrantedListTask for
 * each page by the list's series id, starting from page 1.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.ui.listview.PullToRefreshListView;
import com.pelverix.R;
import com.pelverix.adapter.SpecialBookGrantedAdapter;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.base.SupperActivity;
import com.pelverix.model.Grant;
import com.pelverix.model.Special;
import com.pelverix.task.specialbook.LoadGrantedListTask;

import java.util.List;

import roboguice.inject.InjectView;

/**
 * Everyone who granted gold to a book list, the latest first (20 a page).
 */
public class SpecialBookGrantedListActivity extends SupperActivity {

    @InjectView(R.id.fg_book_list_all_lv)
    PullToRefreshListView listView;

    @InjectView(R.id.fg_book_list_all_retry)
    View retryView;

    private SpecialBookGrantedAdapter adapter;

    private Special special;

    /**
     * The Special travels as a Serializable under "sbm", the same key onCreate reads back, so the
     * two must change together.
     */
    public static Intent newIntent(Context context, Special special) {
        Intent intent = new Intent(context, SpecialBookGrantedListActivity.class);
        intent.putExtra("sbm", special);
        return intent;
    }

    @Override
    protected int getContentView() {
        return R.layout.fg_book_list_only;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        return new ActionBarMenu("打赏记录");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before the pager is built because newTask reads special.getSeriesID() for every
        // page; without the extra this is null and the first page load throws.
        special = (Special) getIntent().getSerializableExtra("sbm");
        adapter = new SpecialBookGrantedAdapter(this, 1);
        listView.setAdapter(adapter);
        // The pager is not kept in a field; after this loadPage(1) call the activity never touches
        // it again, so later pages depend on the pager alone.
        new PagedList<Grant, Void>(listView, retryView, adapter, 20, false) {
            @Override
            protected BaseRoboAsyncTask<List<Grant>> newTask(int page) {
                return new LoadGrantedListTask(SpecialBookGrantedListActivity.this, special.getSeriesID(), page);
            }
        }.loadPage(1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The adapter is still null if onCreate threw before setting it, and the guard keeps
        // onDestroy from failing on top of that.
        if (adapter != null) {
            adapter.destory();
        }
    }
}
