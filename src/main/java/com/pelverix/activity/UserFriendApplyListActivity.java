/*
 * Shows a list of friend applications in a ListView backed by UserFriendApplyListAdapter. onCreate
 * attaches the adapter and fills it with twelve FriendInfo entries: four names, each repeated
 * three times, with no network call. Item taps and the "清空" action only show toasts. The adapter
 * is released in onDestroy.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.R;
import com.pelverix.adapter.UserFriendApplyListAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.model.FriendInfo;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * 用户中心中好友申请界面
 */
public class UserFriendApplyListActivity extends SupperActivity implements AdapterView.OnItemClickListener{

    @InjectView(R.id.act_user_friend_apply_list_view)
    ListView friendListView;

    public static Intent createIntent(Context context){
        return new Intent(context,UserFriendApplyListActivity.class);
    }

    @Override
    protected int getContentView() {
        return R.layout.act_user_friend_apply;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        // The single "清空" item is child index 0, which onActionBarClick checks.
        ActionBarMenu menu = new ActionBarMenu("好友申请");
        List<ActionBarMenu.ItemView> itemViews = new ArrayList<>();
        ActionBarMenu.ItemView itemView = new ActionBarMenu.ItemView(createActionBarTextView("清空", 16));
        itemView.setClickable(true);
        itemViews.add(itemView);
        menu.setItems(itemViews);
        return menu;
    }

    @Override
    public void onActionBarClick(View menuView) {
        super.onActionBarClick(menuView);
        // The click shows a toast with the label text; the list is left unchanged.
        if (menuView == getActionBarMenu().getChildItemView(0)) {
            ToastUtil.show(this,"清空");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        friendListView.setOnItemClickListener(this);
        // Created before loadMockFriends, which fills it directly.
        friendAdapter=new UserFriendApplyListAdapter(this);
        friendListView.setAdapter(friendAdapter);
        loadMockFriends();
    }


    /**
     * Assigned in onCreate and checked for null in onDestroy.
     */
    UserFriendApplyListAdapter friendAdapter;

    private void loadMockFriends(){
        String content="张三李四王五，I am ";
        friendAdapter.addItem(new FriendInfo("","张三",content+"张三"),null);
        friendAdapter.addItem(new FriendInfo("","李四",content+"李四"),null);
        friendAdapter.addItem(new FriendInfo("","王五",content+"王五"),null);
        friendAdapter.addItem(new FriendInfo("","赵六",content+"赵六"),null);
        friendAdapter.addItem(new FriendInfo("","张三",content+"张三"),null);
        friendAdapter.addItem(new FriendInfo("","李四",content+"李四"),null);
        friendAdapter.addItem(new FriendInfo("","王五",content+"王五"),null);
        friendAdapter.addItem(new FriendInfo("","赵六",content+"赵六"),null);
        friendAdapter.addItem(new FriendInfo("","张三",content+"张三"),null);
        friendAdapter.addItem(new FriendInfo("","李四",content+"李四"),null);
        friendAdapter.addItem(new FriendInfo("","王五",content+"王五"),null);
        friendAdapter.addItem(new FriendInfo("","赵六",content+"赵六"),null);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The toast shows the zero-based row index, so the first row reports 0.
        ToastUtil.show(this,"item>>>>>>>>>"+position);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the adapter's resources only when onCreate got far enough to create it.
        if(friendAdapter!=null){
            friendAdapter.destory();
        }
    }







}
