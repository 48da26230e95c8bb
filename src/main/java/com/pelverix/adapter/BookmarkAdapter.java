/*
 * Shows Bookmark items in the bookmark row layout, each wrapped in a BookmarkHolder. Bookmark is
 * the only registered type, and destroy releases nothing.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.core.sdk.ui.adapter.MyBaseAdapter;
import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.holder.BookmarkHolder;
import com.pelverix.model.Bookmark;

public class BookmarkAdapter extends MyBaseAdapter<Bookmark, Void>
{

    public BookmarkAdapter(Context context)
    {
        super(context);
    }

    @Override
    protected void onInitViewType()
    {
        addViewType(Bookmark.class, R.layout.item_book_mark);
    }

    @Override
    protected void onDestory()
    {

    }

    @Override
    protected BaseViewHolder<Bookmark, Void> onCreateViewHolder(View convertView, Context context)
    {
        return new BookmarkHolder(convertView,context);
    }
}
