/*
 * Shows a swipeable list of friend entries, with an action-bar item for adding friends. onCreate
 * attaches the adapter to the injected SwipeMenuListView and fills it with twelve fixed entries.
 * It then installs a menu creator that gives every row a single delete item. Swiping a row and
 * tapping that item removes the row at that position from the adapter and refreshes the list.
 * Tapping a row or the action-bar item only shows a toast, and the adapter created in onCreate is
 * released in onDestroy.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.utils.ScreenUtil;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.R;
import com.pelverix.adapter.UserFriendListAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.model.FriendInfo;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

public class UserFriendListActivity extends SupperActivity implements AdapterView.OnItemClickListener, SwipeMenuListView.OnMenuItemClickListener {
    /**
     * Explicit intent with no extras, since this screen reads nothing from its intent.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, UserFriendListActivity.class);
    }

    @Override
    protected int getContentView() {
        return R.layout.act_user_friend;
    }

    /**
     * Builds an action bar with a single item. Because it is the only item it sits at index 0,
     * which is the index onActionBarClick compares against.
     */
    @Override
    protected ActionBarMenu onActionBarCreate() {
        ActionBarMenu actionBarMenu = new ActionBarMenu("我的好友");

        List<ActionBarMenu.ItemView> leftMenu = new ArrayList<ActionBarMenu.ItemView>();
        ActionBarMenu.ItemView addFriendView = new ActionBarMenu.ItemView(createAddFriendView());
        addFriendView.setClickable(true);
        leftMenu.add(addFriendView);

        actionBarMenu.setItems(leftMenu);
        return actionBarMenu;
    }

    private TextView createAddFriendView() {
        TextView tv = new TextView(this);
        // The padding is 40dp converted to pixels and then divided by five with integer division,
        // so a device where 40dp is 80px gets 16px on each side.
        int padding = ScreenUtil.dip2px(this, 40) / 5;
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tv.setPadding(padding, padding, padding, padding);
        tv.setLayoutParams(layoutParams);
        tv.setText("添加好友");
        tv.setTextColor(getResources().getColor(R.color.col_565656));
        tv.setTextSize(18);
        return tv;
    }

    @Override
    public void onActionBarClick(View v) {
        super.onActionBarClick(v);
        // Identity check against the first action-bar child view, which is the add-friend item
        // built in onActionBarCreate.
        if (v == getActionBarMenu().getChildItemView(0)) {
            ToastUtil.show(this, "您点击了添加好友！");
        }
    }

    /**
     * Filled by RoboGuice view injection; onCreate uses it only after super.onCreate has run.
     */
    @InjectView(R.id.act_user_friend_list_view)
    SwipeMenuListView listView;

    UserFriendListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listView.setOnItemClickListener(this);
        // The adapter is attached before any rows are added, so addTestFriends writes straight
        // into the adapter the list is already showing.
        adapter = new UserFriendListAdapter(this);
        listView.setAdapter(adapter);

        addTestFriends();

        // create a MenuCreator
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            // Adds exactly one item to every menu it is given, so the delete button is always menu
            // index 0 in onMenuItemClick.
            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                        0x3F, 0x25)));
                // set item width
                deleteItem.setWidth(ScreenUtil.dip2px(UserFriendListActivity.this, 90));
                // set a icon
                deleteItem.setIcon(R.drawable.icon_delete);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
// set creator
        listView.setMenuCreator(creator);

        listView.setOnMenuItemClickListener(this);
    }

    /**
     * Adds twelve entries, the same four repeated three times, each with an empty first field and
     * a null second argument.
     */
    private void addTestFriends() {
        adapter.addItem(new FriendInfo("", "张三", "张三李四王五，I am 张三"), null);
        adapter.addItem(new FriendInfo("", "李四", "张三李四王五，I am 李四"), null);
        adapter.addItem(new FriendInfo("", "王五", "张三李四王五，I am 王五"), null);
        adapter.addItem(new FriendInfo("", "赵六", "张三李四王五，I am 赵六"), null);
        adapter.addItem(new FriendInfo("", "张三", "张三李四王五，I am 张三"), null);
        adapter.addItem(new FriendInfo("", "李四", "张三李四王五，I am 李四"), null);
        adapter.addItem(new FriendInfo("", "王五", "张三李四王五，I am 王五"), null);
        adapter.addItem(new FriendInfo("", "赵六", "张三李四王五，I am 赵六"), null);
        adapter.addItem(new FriendInfo("", "张三", "张三李四王五，I am 张三"), null);
        adapter.addItem(new FriendInfo("", "李四", "张三李四王五，I am 李四"), null);
        adapter.addItem(new FriendInfo("", "王五", "张三李四王五，I am 王五"), null);
        adapter.addItem(new FriendInfo("", "赵六", "张三李四王五，I am 赵六"), null);
    }


    @Override
    public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
        // Only index 0 is handled because the menu creator adds a single item. Position is used
        // unchanged as the adapter index, so deleting row 3 removes the fourth entry and the rows
        // after it shift up.
        switch (index) {
            case 0:
                ToastUtil.show(this, "你点击了delete>>>>>>>>>" + position);
                adapter.delItem(position);
                adapter.notifyDataSetChanged();
                break;
        }
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ToastUtil.show(this, "item>>>>>>>>>" + position);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The adapter is null if onCreate did not get as far as creating it.
        if (adapter != null) {
            adapter.destory();
        }
    }
}
