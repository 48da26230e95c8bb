/*
 * Binds Book items to rows in the hot-list style 01 layout, each row wrapped in a
 * BookHotListStyle01Holder created from the recycled view.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.core.sdk.ui.adapter.MyBaseAdapter;
import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.holder.BookHotListStyle01Holder;
import com.pelverix.model.Book;

public class BookHotListStyle01Adapter extends MyBaseAdapter<Book, Void> {

    public BookHotListStyle01Adapter(Context context) {
        super(context);
    }

    /**
     * Left empty; the adapter keeps no state of its own to release.
     */
    @Override
    protected void onDestory() {

    }

    @Override
    protected void onInitViewType() {
        addViewType(Book.class, R.layout.item_book_hot_style_01_layout);
    }

    @Override
    protected BaseViewHolder<Book, Void> onCreateViewHolder(View convertView, Context context) {
        return new BookHotListStyle01Holder(convertView,context);
    }

}
