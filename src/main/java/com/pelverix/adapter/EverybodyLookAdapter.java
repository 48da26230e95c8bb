/*
 * Lists `Book` items in the "everybody is watching" list. It pairs the `Book` class with one row
 * layout and builds an `EverybodyLookHolder` for each row view.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.core.sdk.ui.adapter.MyBaseAdapter;
import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.holder.EverybodyLookHolder;
import com.pelverix.model.Book;

/**
 * <p>
 * 大家都在看 list Adapter
 * </p>
 *
 */
public class EverybodyLookAdapter extends MyBaseAdapter<Book,Void> {


    public EverybodyLookAdapter(Context context) {
        super(context);
    }

    @Override
    protected void onInitViewType() {
        // Registers one view type, so every row uses `item_book_everybody_look_list`.
        addViewType(Book.class,R.layout.item_book_everybody_look_list);
    }

    @Override
    protected void onDestory() {

    }

    @Override
    protected BaseViewHolder<Book,Void> onCreateViewHolder(View convertView, Context context) {
        // The holder receives the row view and context and does the binding of each book.
        return new EverybodyLookHolder(convertView,context);
    }


}
