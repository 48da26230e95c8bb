/*
 * Lists the books that have notes. Each onResume runs UserNotesNumTask. Its result is a Map whose
 * values are PageInfoPositionRecordDao.TempSampleBook, and these refill the adapter after it is
 * cleared. A null result leaves the list empty, so the empty view shows. A row tap passes that
 * row's book to UserNotesDetailListActivity.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.core.sdk.core.ActionBarMenu;
import com.pelverix.R;
import com.pelverix.adapter.UserNotesListAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.db.PageInfoPositionRecordDao;
import com.pelverix.task.UserNotesNumTask;

import java.util.Map;

import roboguice.inject.InjectView;

/**
 * 我的笔记: 有笔记的书, 每本一行 (笔记条数); 点一本打开它的笔记
 */
public class UserNotesListActivity extends SupperActivity implements AdapterView.OnItemClickListener {

    @InjectView(R.id.act_user_simple_list_view)
    ListView listView;

    @InjectView(R.id.act_user_simple_list_empty)
    TextView emptyView;

    private UserNotesListAdapter adapter;

    public static Intent createIntent(Context context) {
        return new Intent(context, UserNotesListActivity.class);
    }

    @Override
    protected int getContentView() {
        return R.layout.act_user_simple_list;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        return new ActionBarMenu("我的笔记");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new UserNotesListAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        emptyView.setText("还没有笔记");
        // The empty text shows whenever the adapter has no rows, including before the first load
        // finishes.
        listView.setEmptyView(emptyView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 从笔记详情返回时重新加载, 删掉的笔记不再计数
        loadBooks();
    }

    private void loadBooks() {
        new UserNotesNumTask(this) {
            @Override
            @SuppressWarnings("unchecked")
            protected void onSuccess(Object result) throws Exception {
                super.onSuccess(result);
                // Cleared even when the result is null, so a reload never leaves duplicates or
                // rows from the last load.
                adapter.clearItems();
                if (result != null) {
                    // The cast is unchecked. The task must deliver a Map with TempSampleBook
                    // values, or the loop throws ClassCastException.
                    for (PageInfoPositionRecordDao.TempSampleBook book : ((Map<String, PageInfoPositionRecordDao.TempSampleBook>) result).values()) {
                        adapter.addItem(book, null);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        }.execute();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // This plain ListView has no header views added here, so position is used directly as the
        // adapter index.
        startActivity(UserNotesDetailListActivity.createIntent(this, adapter.getItem(position).getData()));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        adapter.destory();
    }
}
