/*
 * Shows one former login. The nickname comes first, then the phone number, or the user id when the
 * phone is empty. The avatar is reset to the default icon before ImageLoaderUtil loads the user's
 * own image into it.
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
import com.pelverix.model.User;
import com.pelverix.util.ImageLoaderUtil;

/**
 * A former user of the login history: avatar, nickname and phone (or user id).
 */
public class LogInHistoryHolder extends BaseViewHolder<User, Void> {

    private final ImageView avatarView;

    private final TextView titleView;

    private final TextView descView;

    public LogInHistoryHolder(View convertView, Context context) {
        super(convertView, context);
        avatarView = (ImageView) convertView.findViewById(R.id.item_login_history_list_iv);
        titleView = (TextView) convertView.findViewById(R.id.item_login_history_list_title);
        descView = (TextView) convertView.findViewById(R.id.item_login_history_list_desc);
    }

    @Override
    public void bindData(AdapterItem<User, Void> item, int position) {
        User user = item.getData();
        titleView.setText(user.getTempNickNameBy());
        // StringUtil.isNotEmpty picks the phone when one is present; otherwise the user id fills
        // the line.
        descView.setText(StringUtil.isNotEmpty(user.getTel()) ? user.getTel() : user.getUserID());
        // Setting the default first replaces any avatar left from the row's previous user before
        // the new image is requested.
        avatarView.setImageResource(R.drawable.ic_user_default);
        ImageLoaderUtil.displayUserAvatar(user.getUserIconURL(), user, avatarView);
    }
}
