/*
 * Shows the book lists the signed-in user created. A single SpecialListLoadTask for page 1 of the
 * create type runs once in onCreate and appends its results. Nothing reloads on resume, so lists
 * created or removed meanwhile show only when the screen is opened again. A row tap opens that
 * list's details.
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
import com.pelverix.adapter.SpecialListAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.enums.Special_Book_Load_Type;
import com.pelverix.model.Special;
import com.pelverix.task.specialbook.SpecialListLoadTask;

import java.util.List;

import roboguice.inject.InjectView;

/**
 * 我的书单: 登录用户创建的书单; 点一个打开书单详情
 */
public class UserOtherBookListActivity extends SupperActivity implements AdapterView.OnItemClickListener {

    @InjectView(R.id.act_user_simple_list_view)
    ListView listView;

    @InjectView(R.id.act_user_simple_list_empty)
    TextView emptyView;

    private SpecialListAdapter adapter;

    public static Intent createIntent(Context context) {
        return new Intent(context, UserOtherBookListActivity.class);
    }

    @Override
    protected int getContentView() {
        return R.layout.act_user_simple_list;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        return new ActionBarMenu("我的书单");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new SpecialListAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        emptyView.setText("还没有创建书单");
        listView.setEmptyView(emptyView);
        new SpecialListLoadTask(this, Special_Book_Load_Type.create, 1) {
            @Override
            protected void onSuccess(List<Special> specials) throws Exception {
                super.onSuccess(specials);
                // Appended without clearing, which only works because the load runs once per
                // instance.
                for (Special special : specials) {
                    adapter.addItem(special, null);
                }
                adapter.notifyDataSetChanged();
            }
        }.execute();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // No header views are added to this ListView, so position is the adapter index.
        startActivity(SpecialBookDetailsActivity.newIntent(this, adapter.getItem(position).getData()));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        adapter.destory();
    }
}
