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
public class SpecialBookSearchResultActivity extends SupperActivity implements PullToRefreshListView.OnRefreshListener, View.OnClickListener {

    @InjectView(R.id.fg_book_list_all_lv)
    PullToRefreshListView listView;

    @InjectView(R.id.fg_book_list_all_retry)
    View retryView;

    private BookListAdapter adapter;

    private int pageIndex = 1;

    private boolean loading = false;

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
        ActionBarMenu actionBarMenu = new ActionBarMenu(getIntent().getStringExtra("keyword"));
        ActionBarMenu.ItemView itemView = new ActionBarMenu.ItemView(createActionBarTextView("确定", 16));
        itemView.setClickable(true);
        List<ActionBarMenu.ItemView> items = new ArrayList<>();
        items.add(itemView);
        actionBarMenu.setItems(items);
        return actionBarMenu;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new BookListAdapter(this);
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
    public void onActionBarClick(View v) {
        ArrayList<Book> books = new ArrayList<>();
        for (AdapterItem<AdapterEntity, BookListStatus> item : adapter.getItems()) {
            if (item.getState().isSelected()) {
                books.add((Book) item.getData());
            }
        }
        if (books.size() > 0) {
            Intent data = new Intent();
            data.putExtra("data", books);
            setResult(RESULT_OK, data);
        }
        finish();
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
        if (adapter.getCount() > 0 && adapter.getCount() % 25 == 0) {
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
        new BookKeyWorsSearchTask(this, getIntent().getStringExtra("keyword"), page) {
            @Override
            protected void onSuccess(List<Book> books) throws Exception {
                super.onSuccess(books);
                retryView.setVisibility(View.GONE);
                if (getPage() == 1) {
                    adapter.clearItems();
                }
                if (books.size() > 0) {
                    pageIndex = getPage();
                }
                for (Book book : books) {
                    adapter.addItem(book, new BookListStatus(true, false));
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
