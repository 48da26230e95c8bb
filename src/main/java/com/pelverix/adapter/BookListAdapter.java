/*
 * Shows books and ads in one list. Book and AdModel are both registered with the same
 * item_book_list layout, and BookListHolder wraps every row of either type. It therefore receives
 * them as AdapterEntity with BookListStatus and has to tell them apart itself.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.core.sdk.ui.adapter.AdapterEntity;
import com.core.sdk.ui.adapter.MyBaseAdapter;
import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.holder.BookListHolder;
import com.pelverix.holder.BookListStatus;
import com.pelverix.model.AdModel;
import com.pelverix.model.Book;

public class BookListAdapter extends MyBaseAdapter<AdapterEntity,BookListStatus>
{

    public BookListAdapter(Context context)
    {
        super(context);
    }

    @Override
    protected void onDestory()
    {

    }

    @Override
    protected void onInitViewType()
    {
        addViewType(Book.class, R.layout.item_book_list);
        addViewType(AdModel.class, R.layout.item_book_list);
    }

    @Override
    protected BaseViewHolder<AdapterEntity,BookListStatus> onCreateViewHolder(View convertView, Context context)
    {
        return new BookListHolder(convertView,context);
    }

}
