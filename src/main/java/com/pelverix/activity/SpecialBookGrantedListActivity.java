package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.ui.listview.PullToRefreshListView;
import com.pelverix.R;
import com.pelverix.adapter.SpecialBookGrantedAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.model.Grant;
import com.pelverix.model.Special;
import com.pelverix.task.specialbook.LoadGrantedListTask;

import java.util.List;

import roboguice.inject.InjectView;

/**
 * Everyone who granted gold to a book list, the latest first (20 a page).
 */
public class SpecialBookGrantedListActivity extends SupperActivity implements PullToRefreshListView.OnRefreshListener, View.OnClickListener {

    @InjectView(R.id.fg_book_list_all_lv)
    PullToRefreshListView listView;

    @InjectView(R.id.fg_book_list_all_retry)
    View retryView;

    private SpecialBookGrantedAdapter adapter;

    private Special special;

    private int pageIndex = 1;

    private boolean loading = false;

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
        special = (Special) getIntent().getSerializableExtra("sbm");
        adapter = new SpecialBookGrantedAdapter(this, 1);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(this);
        retryView.setOnClickListener(this);
        loadPage(1);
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
        loadPage(1);
    }

    @Override
    public void onTopRefresh() {
        loadPage(1);
    }

    @Override
    public boolean onBottomRefresh() {
        if (adapter.getCount() > 0 && adapter.getCount() % 20 == 0) {
            loadPage(pageIndex + 1);
            return true;
        }
        return false;
    }

    private void loadPage(int page) {
        if (loading) {
            return;
        }
        loading = true;
        new LoadGrantedListTask(this, special.getSeriesID(), page) {
            @Override
            protected void onSuccess(List<Grant> grants) throws Exception {
                super.onSuccess(grants);
                retryView.setVisibility(View.GONE);
                if (getPage() == 1) {
                    adapter.clearItems();
                }
                if (grants.size() > 0) {
                    pageIndex = getPage();
                }
                for (Grant grant : grants) {
                    adapter.addItem(grant, null);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                retryView.setVisibility(getPage() == 1 ? View.VISIBLE : View.GONE);
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                loading = false;
                listView.setTopRefreshComplete();
                listView.setBottomRefreshComplete();
            }
        }.execute();
    }
}
