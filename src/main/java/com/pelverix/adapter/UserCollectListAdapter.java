/*
 * Lists the user's collected books as `Book` rows. It uses `item_user_collect_list_layout` for
 * every row and creates a `UserCollectListHolder` for each row view.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.core.sdk.ui.adapter.MyBaseAdapter;
import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.holder.UserCollectListHolder;
import com.pelverix.model.Book;

public class UserCollectListAdapter  extends MyBaseAdapter<Book,Void> {

    public UserCollectListAdapter(Context context) {
        super(context);
    }

    @Override
    protected void onInitViewType() {
        addViewType(Book.class,R.layout.item_user_collect_list_layout);
    }

    @Override
    protected void onDestory() {

    }

    @Override
    protected BaseViewHolder<Book,Void> onCreateViewHolder(View convertView, Context context) {
        // The holder gets the row view and context and binds each book.
        return new UserCollectListHolder(convertView,context);
    }

}
