/*
 * Shows one tag cell: the name view is found once, and each bind writes the BookTag's tag name
 * into it.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.core.sdk.ui.adapter.AdapterItem;
import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.model.BookTag;

/** A tag cell (item_tag_list). */
public class BookTagListHolder extends BaseViewHolder<BookTag, Void>
{
    private final TextView nameView;

    public BookTagListHolder(View convertView, Context context)
    {
        super(convertView, context);
        nameView = (TextView) convertView.findViewById(R.id.item_tag_list_tv);
    }

    @Override
    public void bindData(AdapterItem<BookTag, Void> item, int position)
    {
        // The name is overwritten on each bind, so recycled cells never show a stale tag.
        nameView.setText(item.getData().getTagName());
    }
}
