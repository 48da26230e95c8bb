/*
 * Lists the user's friends as `FriendInfo` rows. It registers a single row layout and builds a
 * `UserFriendListHolder` for each row view.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.core.sdk.ui.adapter.MyBaseAdapter;
import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.holder.UserFriendListHolder;
import com.pelverix.model.FriendInfo;

public class UserFriendListAdapter  extends MyBaseAdapter<FriendInfo,Void> {

    public UserFriendListAdapter(Context context) {
        super(context);
    }

    @Override
    protected void onInitViewType() {
        addViewType(FriendInfo.class,R.layout.item_user_friend_list_layout);
    }

    @Override
    protected void onDestory() {

    }

    @Override
    protected BaseViewHolder<FriendInfo,Void> onCreateViewHolder(View convertView, Context context) {
        // Binding of the friend details happens entirely in the holder.
        return new UserFriendListHolder(convertView,context);
    }

}
