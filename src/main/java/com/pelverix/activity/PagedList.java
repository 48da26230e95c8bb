package com.pelverix.activity;

import android.view.View;

import com.core.sdk.ui.adapter.MyBaseAdapter;
import com.core.sdk.ui.listview.PullToRefreshListView;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.base.TaskResultTempHandler;

import java.util.List;

/**
 * Paging of a pull-to-refresh list: page 1 replaces the rows, a full page (pageSize) lets the bottom
 * load the next, a failed load shows the retry view (a tap loads page 1 again). One load at a time,
 * or with replaceRunning a new load replaces the running one (whose answer is dropped).
 */
public abstract class PagedList<E, S> implements PullToRefreshListView.OnRefreshListener, View.OnClickListener {

    private final PullToRefreshListView listView;
    protected final View retryView;
    private final MyBaseAdapter<E, S> adapter;
    private final int pageSize;
    private final boolean replaceRunning;
    private int pageIndex = 1;
    private boolean loading = false;
    private Object current;

    public PagedList(PullToRefreshListView listView, View retryView, MyBaseAdapter<E, S> adapter, int pageSize, boolean replaceRunning) {
        this.listView = listView;
        this.retryView = retryView;
        this.adapter = adapter;
        this.pageSize = pageSize;
        this.replaceRunning = replaceRunning;
        listView.setOnRefreshListener(this);
        retryView.setOnClickListener(this);
    }

    /** The task that loads the page, or null to load nothing. */
    protected abstract BaseRoboAsyncTask<? extends List<? extends E>> newTask(int page);

    /** The row state an item is added with. */
    protected S stateOf(E item) {
        return null;
    }

    protected void onFailed(int page) {
        retryView.setVisibility(page == 1 ? View.VISIBLE : View.GONE);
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
        if (adapter.getCount() > 0 && adapter.getCount() % pageSize == 0) {
            loadPage(pageIndex + 1);
            return true;
        }
        return false;
    }

    public void loadPage(int page) {
        if (loading && !replaceRunning) {
            return;
        }
        BaseRoboAsyncTask<? extends List<? extends E>> task = newTask(page);
        if (task != null) {
            loading = true;
            start(task, page);
        }
    }

    private <L extends List<? extends E>> void start(final BaseRoboAsyncTask<L> task, final int page) {
        current = task;
        task.setTaskResultHandler(new TaskResultTempHandler<L>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onResult(L items) {
                if (current != task) {
                    return;
                }
                retryView.setVisibility(View.GONE);
                if (page == 1) {
                    adapter.clearItems();
                }
                if (items.size() > 0) {
                    pageIndex = page;
                }
                for (E item : items) {
                    adapter.addItem(item, stateOf(item));
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onException(Exception e) {
                if (current == task) {
                    onFailed(page);
                }
            }

            @Override
            public void onFinish() {
                loading = false;
                listView.setTopRefreshComplete();
                listView.setBottomRefreshComplete();
            }
        }).execute();
    }
}
