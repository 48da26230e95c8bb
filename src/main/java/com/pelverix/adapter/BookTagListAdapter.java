/*
 * Shows BookTag items in the tag list layout, each row wrapped in a BookTagListHolder. BookTag is
 * the only registered type, and destroy releases nothing.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.core.sdk.ui.adapter.MyBaseAdapter;
import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.holder.BookTagListHolder;
import com.pelverix.model.BookTag;

public class BookTagListAdapter extends MyBaseAdapter<BookTag,Void>
{

    public BookTagListAdapter(Context context)
    {
        super(context);
    }

    @Override
    protected void onInitViewType()
    {
        addViewType(BookTag.class, R.layout.item_tag_list);
    }

    @Override
    protected void onDestory()
    {

    }

    @Override
    protected BaseViewHolder<BookTag, Void> onCreateViewHolder(View convertView, Context context)
    {
        return new BookTagListHolder(convertView,context);
    }
}
