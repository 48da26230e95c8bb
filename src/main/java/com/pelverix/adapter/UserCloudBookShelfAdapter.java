/*
 * Lists the user's cloud bookshelf as `Book` rows. It registers the `Book` class with the cloud
 * bookshelf row layout and builds an `UserCloudBookShelfListHolder` for each row.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.core.sdk.ui.adapter.MyBaseAdapter;
import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.holder.UserCloudBookShelfListHolder;
import com.pelverix.model.Book;

public class UserCloudBookShelfAdapter extends MyBaseAdapter<Book,Void>{

    public UserCloudBookShelfAdapter(Context context){
        super(context);
    }


    @Override
    protected void onInitViewType() {
        addViewType(Book.class, R.layout.item_user_cloud_bf_list);
    }

    @Override
    protected void onDestory() {

    }

    @Override
    protected BaseViewHolder<Book, Void> onCreateViewHolder(View convertView, Context context) {
        // How each book is shown is decided entirely by the holder.
        return new UserCloudBookShelfListHolder(convertView,context);
    }

}
