/*
 * Shows StringItem entries as rows of the new search layout, each wrapped in a
 * BookSearchHolderNew. Only StringItem is registered, and the destroy hook has nothing to release.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.core.sdk.ui.adapter.MyBaseAdapter;
import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.holder.BookSearchHolderNew;
import com.pelverix.model.StringItem;

public class BookSearchAdapterNew extends MyBaseAdapter<StringItem, Void>
{

    public BookSearchAdapterNew(Context context)
    {
        super(context);
    }

    @Override
    protected void onInitViewType()
    {
        addViewType(StringItem.class, R.layout.item_book_search_new);
    }

    @Override
    protected void onDestory()
    {

    }

    @Override
    protected BaseViewHolder<StringItem, Void> onCreateViewHolder(View convertView, Context context)
    {
        return new BookSearchHolderNew(convertView, context);
    }
}
