/*
 * Shows one friend or friend request from a FriendInfo: avatar, name and message. When an avatar
 * path is present, it is expanded with HttpService.getImageUrl and loaded. A null or empty path
 * sets the default drawable instead.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.sdk.ui.adapter.AdapterItem;
import com.core.sdk.ui.holder.BaseViewHolder;
import com.core.sdk.utils.StringUtil;
import com.pelverix.R;
import com.pelverix.http.HttpService;
import com.pelverix.model.FriendInfo;
import com.pelverix.util.ImageLoaderUtil;

/**
 * 好友 (或好友申请) 的一行: 头像, 名字, 留言
 */
public class UserFriendListHolder extends BaseViewHolder<FriendInfo, Void> {

    private final ImageView avatarView;
    private final TextView nameView, messageView;

    public UserFriendListHolder(View convertView, Context context) {
        super(convertView, context);
        avatarView = (ImageView) convertView.findViewById(R.id.item_user_friend_list_iv);
        nameView = (TextView) convertView.findViewById(R.id.item_user_friend_list_title);
        messageView = (TextView) convertView.findViewById(R.id.item_user_friend_list_desc);
    }

    @Override
    public void bindData(AdapterItem<FriendInfo, Void> item, int position) {
        FriendInfo friend = item.getData();
        // Both branches set the image, so a recycled row never keeps the avatar of the friend it
        // showed before; name and message are likewise overwritten on every bind.
        if (StringUtil.isEmpty(friend.getAvatarUrl())) {
            avatarView.setImageResource(R.drawable.ic_user_default);
        } else {
            ImageLoaderUtil.displayOtherUserAvatar(HttpService.getImageUrl(friend.getAvatarUrl()), avatarView);
        }
        nameView.setText(friend.getName());
        messageView.setText(friend.getMessage());
    }
}
