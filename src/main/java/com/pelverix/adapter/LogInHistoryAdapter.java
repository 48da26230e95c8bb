/*
 * Lists previous login accounts as `User` rows. It registers the `User` class with the
 * login-history row layout and builds a `LogInHistoryHolder` for each row, which does the per-user
 * binding.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.core.sdk.ui.adapter.MyBaseAdapter;
import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.holder.LogInHistoryHolder;
import com.pelverix.model.User;

public class LogInHistoryAdapter extends MyBaseAdapter<User,Void> {


    public LogInHistoryAdapter(Context context) {
        super(context);
    }

    @Override
    protected void onInitViewType() {
        // There is a single view type, so every history row shares `item_login_history_list`.
        addViewType(User.class,R.layout.item_login_history_list);
    }

    @Override
    protected void onDestory() {

    }

    @Override
    protected BaseViewHolder<User,Void> onCreateViewHolder(View convertView, Context context) {
        return new LogInHistoryHolder(convertView,context);
    }



}
