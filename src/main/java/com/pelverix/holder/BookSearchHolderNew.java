/*
 * Shows one hot-keyword cell: the text view is found once in the constructor, and each bind writes
 * the StringItem's string into it.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.core.sdk.ui.adapter.AdapterItem;
import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.model.StringItem;

/** 热门关键词格子 (item_book_search_new) */
public class BookSearchHolderNew extends BaseViewHolder<StringItem, Void>
{
    private final TextView textView;

    public BookSearchHolderNew(View convertView, Context context)
    {
        super(convertView, context);
        textView = (TextView) convertView.findViewById(R.id.item_book_search_new_tv);
    }

    @Override
    public void bindData(AdapterItem<StringItem, Void> item, int position)
    {
        // The text is replaced on every bind, so a recycled cell shows only its current keyword.
        textView.setText(item.getData().getStr());
    }
}
