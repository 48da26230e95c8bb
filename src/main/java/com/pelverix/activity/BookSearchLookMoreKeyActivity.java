/*
 * Shows every hot search keyword in a grid and opens the book list for a tapped keyword. onCreate
 * attaches the adapter and starts a BookHotKeysLoadTask. That task's callbacks show a progress
 * dialog, replace the adapter's items with one StringItem per returned keyword, then close the
 * dialog and redraw the grid. A tap reads the StringItem back from the adapter, stores its keyword
 * in the search history and launches BookListActivity with it.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.core.sdk.core.ActionBarMenu;
import com.pelverix.R;
import com.pelverix.adapter.BookSearchAdapterNew;
import com.pelverix.base.SupperActivity;
import com.pelverix.model.StringItem;
import com.pelverix.task.BookHotKeysLoadTask;
import com.pelverix.task.LoadSearchHistoryTask;

import java.util.ArrayList;

import roboguice.inject.InjectView;

/**
 * 搜索界面---查看关键字列表
 */
public class BookSearchLookMoreKeyActivity extends SupperActivity implements AdapterView.OnItemClickListener {

    @InjectView(R.id.act_book_search_hot_look_more_key_gv)
    GridView keyGridView;

    BookSearchAdapterNew adapter = null;


    public static Intent newIntent(Context context) {
        return new Intent(context, BookSearchLookMoreKeyActivity.class);
    }

    @Override
    protected int getContentView() {
        return R.layout.act_book_search_look_more_key;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        return new ActionBarMenu("关键词列表");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter must exist and be attached before loadHotKeys runs, because the task
        // callbacks write into this field.
        adapter = new BookSearchAdapterNew(this);
        keyGridView.setAdapter(adapter);
        keyGridView.setOnItemClickListener(this);
        loadHotKeys(this);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position is used unchanged since no header views are added.
        StringItem si = adapter.getItem(position).getData();
        // The same keyword string is stored in the search history and then passed to
        // BookListActivity as the query.
        LoadSearchHistoryTask.addSearchHistory(si.getStr());
        startActivity(BookListActivity.newIntent(this, si.getStr()));

    }


    /**
     * 加载出全部的关键字热搜
     */
    private void loadHotKeys(Context context) {
        new BookHotKeysLoadTask(context) {
            @Override
            protected void onSuccess(Object obj) throws Exception {
                // The task returns an untyped result, which is cast here to a list of keyword
                // strings.
                ArrayList<String> keys = (ArrayList<String>) obj;
                showKeys(keys);
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                BookSearchLookMoreKeyActivity.this.showProgressDialog("加载中...");
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                BookSearchLookMoreKeyActivity.this.closeProgressDialog();
                // The grid is redrawn here rather than in showKeys, so the refresh happens on the
                // same path that closes the dialog, including when showKeys only cleared the list.
                adapter.notifyDataSetChanged();
            }

            /**
             * 显示关键字热搜
             */
            protected void showKeys(ArrayList<String> keys) throws Exception {
                // Items are cleared before the empty check, so a null or empty result leaves an
                // empty grid instead of stale keywords; a list of three keys yields exactly three
                // cells.
                adapter.clearItems();
                if (keys == null || keys.size() == 0) {
                    return;
                }
                if (adapter != null) {
                    StringItem item = null;
                    for (String key : keys) {
                        item = new StringItem(key);
                        adapter.addItem(item, null);
                    }
                }
            }

        }.execute();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(adapter!=null){
            // Releases the adapter's resources when the screen is destroyed; the null check skips
            // this when no adapter was created.
            adapter.destory();
        }
    }
}
