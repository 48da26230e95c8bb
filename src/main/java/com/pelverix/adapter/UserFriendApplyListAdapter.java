/*
 * Reuses the friend list's layout and UserFriendListHolder for FriendInfo items, so any change to
 * that holder or layout also changes this list; rows carry no status.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.core.sdk.ui.adapter.MyBaseAdapter;
import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.holder.UserFriendListHolder;
import com.pelverix.model.FriendInfo;

/**
 * 好友申请: 与好友列表相同的行 (头像, 名字, 留言)
 */
public class UserFriendApplyListAdapter extends MyBaseAdapter<FriendInfo, Void> {

    public UserFriendApplyListAdapter(Context context) {
        super(context);
    }

    @Override
    protected void onInitViewType() {
        // Only FriendInfo is registered, and it maps to item_user_friend_list_layout.
        addViewType(FriendInfo.class, R.layout.item_user_friend_list_layout);
    }

    @Override
    protected void onDestory() {
    }

    @Override
    protected BaseViewHolder<FriendInfo, Void> onCreateViewHolder(View convertView, Context context) {
        // A new holder is created per view, and all binding happens in UserFriendListHolder.
        return new UserFriendListHolder(convertView, context);
    }
}
