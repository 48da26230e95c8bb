/*
 * Shows search history as StringItem rows in the search-history layout, each wrapped in a
 * BookSearchHistoryHolder. StringItem is the only registered type, and destroy releases nothing.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.core.sdk.ui.adapter.MyBaseAdapter;
import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.holder.BookSearchHistoryHolder;
import com.pelverix.model.StringItem;

public class BookSearchHistoryListAdapter extends MyBaseAdapter<StringItem,Void>
{

    public BookSearchHistoryListAdapter(Context context)
    {
        super(context);
    }

    @Override
    protected void onInitViewType()
    {
        addViewType(StringItem.class, R.layout.item_book_search_history);
    }

    @Override
    protected void onDestory()
    {

    }

    @Override
    protected BaseViewHolder<StringItem, Void> onCreateViewHolder(View convertView, Context context)
    {
        return new BookSearchHistoryHolder(convertView,context);
    }
}
