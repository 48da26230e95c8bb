/*
 * Suggestion list mixing three entry types. StringItem, Book and LenovoAddressItem all share the
 * item_book_search_lenovo layout, and BookSearchLenovoHolder wraps every row. It receives each row
 * as an AdapterEntity and must handle all three classes.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.core.sdk.ui.adapter.AdapterEntity;
import com.core.sdk.ui.adapter.MyBaseAdapter;
import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.holder.BookSearchLenovoHolder;
import com.pelverix.model.Book;
import com.pelverix.model.LenovoAddressItem;
import com.pelverix.model.StringItem;

public class BookSearchLenovoListAdapter extends MyBaseAdapter<AdapterEntity,Void>
{

    public BookSearchLenovoListAdapter(Context context)
    {
        super(context);
    }

    @Override
    protected void onInitViewType()
    {
        // Adding a new suggestion class needs a registration here and handling in the shared
        // holder.
        addViewType(StringItem.class, R.layout.item_book_search_lenovo);
        addViewType(Book.class, R.layout.item_book_search_lenovo);
        addViewType(LenovoAddressItem.class, R.layout.item_book_search_lenovo);
    }

    @Override
    protected void onDestory()
    {

    }

    @Override
    protected BaseViewHolder<AdapterEntity, Void> onCreateViewHolder(View convertView, Context context)
    {
        return new BookSearchLenovoHolder(convertView,context);
    }
}
