/*
 * Browses book lists in four tabs: all, hot, favourited and created. The RadioGroup sets loadType,
 * and the single PagedList reads it each time it builds a SpecialListLoadTask. Because of this, a
 * tab change clears the adapter and reloads page 1. Page 1 also reloads on creation and on every
 * onRestart. A new list made through SpecialBookCreateActivity switches to the created tab when it
 * comes back with RESULT_OK. A row tap opens the details of that row's Special, after subtracting
 * the list's header views.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioGroup;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.ui.listview.PullToRefreshListView;
import com.pelverix.R;
import com.pelverix.adapter.SpecialListAdapter;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.base.SupperActivity;
import com.pelverix.enums.Special_Book_Load_Type;
import com.pelverix.model.Special;
import com.pelverix.task.specialbook.SpecialListLoadTask;

import java.util.List;

import roboguice.inject.InjectView;

/**
 * 书单: all lists, the most collected, those the user collected and those the user created
 * (20 a page); a list opens its details, "创建" starts a new one.
 */
public class SpecialBookListActivity extends SupperActivity implements AdapterView.OnItemClickListener,
        RadioGroup.OnCheckedChangeListener {

    private static final int REQUEST_CREATE = 1;

    @InjectView(R.id.act_sbl_tabs)
    RadioGroup tabs;

    @InjectView(R.id.fg_book_list_all_lv)
    PullToRefreshListView listView;

    @InjectView(R.id.fg_book_list_all_retry)
    View retryView;

    private SpecialListAdapter adapter;

    /**
     * Read by newTask whenever a page loads, so changing it before loadPage(1) sends every later
     * load to the new tab; it starts as all.
     */
    private Special_Book_Load_Type loadType = Special_Book_Load_Type.all;

    private PagedList<Special, Void> pager;

    public static Intent createIntent(Context context) {
        return new Intent(context, SpecialBookListActivity.class);
    }

    @Override
    protected int getContentView() {
        return R.layout.act_special_book_list;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        return createTextItemMenu("书单", "创建");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new SpecialListAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // a new load replaces one still running (its answer is dropped)
        pager = new PagedList<Special, Void>(listView, retryView, adapter, 20, true) {
            @Override
            protected BaseRoboAsyncTask<List<Special>> newTask(int page) {
                return new SpecialListLoadTask(SpecialBookListActivity.this, loadType, page);
            }

            // Only a failed first page shows the retry view; a failed later page leaves the rows
            // already loaded as they are.
            @Override
            protected void onFailed(int page) {
                if (page == 1) {
                    retryView.setVisibility(View.VISIBLE);
                }
            }
        };
        // Set only after pager exists, because onCheckedChanged calls pager.loadPage and would hit
        // null earlier.
        tabs.setOnCheckedChangeListener(this);
        pager.loadPage(1);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // collects and new lists made meanwhile show at once
        pager.loadPage(1);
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
        startActivityForResult(SpecialBookCreateActivity.newIntent(this), REQUEST_CREATE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CREATE && resultCode == RESULT_OK) {
            // RadioGroup skips the listener when this id is already checked, so in that case no
            // tab reload starts from here.
            tabs.check(R.id.act_sbl_tab_create);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any id other than the three named tabs falls back to all.
        loadType = checkedId == R.id.act_sbl_tab_hot ? Special_Book_Load_Type.hot
                : checkedId == R.id.act_sbl_tab_favourited ? Special_Book_Load_Type.favourited
                : checkedId == R.id.act_sbl_tab_create ? Special_Book_Load_Type.create : Special_Book_Load_Type.all;
        // Cleared before the load so the previous tab's rows don't stay on screen while the new
        // tab's first page is fetched.
        adapter.clearItems();
        adapter.notifyDataSetChanged();
        pager.loadPage(1);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position counts the list's header views. For example, with one header, position 3 maps
        // to adapter index 2. Taps on a header or footer give an index out of range and are
        // ignored.
        int index = position - listView.getHeaderViewsCount();
        if (index >= 0 && index < adapter.getCount()) {
            startActivity(SpecialBookDetailsActivity.newIntent(this, adapter.getItem(index).getData()));
        }
    }
}
