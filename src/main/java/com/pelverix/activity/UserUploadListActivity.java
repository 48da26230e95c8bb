/*
 * Shows the books the user has already uploaded. Every onResume reloads page 1 through
 * MyUploadBooksLoadTask and replaces the rows, so returning from the upload picker shows new
 * uploads. The single action-bar item "上传书籍" opens UserWaitUploadListActivity. An
 * OperationCanceledException from the load closes the screen.
 */
package com.pelverix.activity;

import android.accounts.OperationCanceledException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.core.sdk.core.ActionBarMenu;
import com.pelverix.R;
import com.pelverix.adapter.BookListAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.holder.BookListStatus;
import com.pelverix.model.Book;
import com.pelverix.task.MyUploadBooksLoadTask;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * 我的上传: 服务器上已有的上传书籍; "上传书籍" 打开可上传的本地书列表
 */
public class UserUploadListActivity extends SupperActivity {

    @InjectView(R.id.act_user_simple_list_view)
    ListView listView;

    @InjectView(R.id.act_user_simple_list_empty)
    TextView emptyView;

    private BookListAdapter adapter;

    public static Intent createIntent(Context context) {
        return new Intent(context, UserUploadListActivity.class);
    }

    @Override
    protected int getContentView() {
        return R.layout.act_user_simple_list;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        // One clickable text item is built, so it is child item 0, the view onActionBarClick
        // compares against.
        ActionBarMenu menu = new ActionBarMenu("我的上传");
        List<ActionBarMenu.ItemView> items = new ArrayList<ActionBarMenu.ItemView>();
        ActionBarMenu.ItemView item = new ActionBarMenu.ItemView(createActionBarTextView("上传书籍", 16));
        item.setClickable(true);
        items.add(item);
        menu.setItems(items);
        return menu;
    }

    @Override
    public void onActionBarClick(View view) {
        super.onActionBarClick(view);
        // Other action-bar views reach only super.onActionBarClick.
        if (view == getActionBarMenu().getChildItemView(0)) {
            startActivity(UserWaitUploadListActivity.getStartIntent(this));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new BookListAdapter(this);
        listView.setAdapter(adapter);
        emptyView.setText("还没有上传过书籍");
        listView.setEmptyView(emptyView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 从可上传列表返回时, 新上传的书也列出
        new MyUploadBooksLoadTask(this, 1) {
            @Override
            protected void onSuccess(List<Book> books) throws Exception {
                super.onSuccess(books);
                // Cleared inside onSuccess, not before the task, so a failed reload keeps the rows
                // that were already shown.
                adapter.clearItems();
                for (Book book : books) {
                    adapter.addItem(book, new BookListStatus(false, false));
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                // android.accounts throws OperationCanceledException when an account operation is
                // cancelled; with no account to load for, the screen closes.
                if (e instanceof OperationCanceledException) {
                    finish();
                }
            }
        }.execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        adapter.destory();
    }
}
