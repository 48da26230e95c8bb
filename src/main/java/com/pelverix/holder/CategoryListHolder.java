/*
 * Shows one category cell by writing the Category's name into a text view that is found once in
 * the constructor.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.core.sdk.ui.adapter.AdapterItem;
import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.model.Category;

/** A category cell (item_category_list); the grid's filler category shows blank. */
public class CategoryListHolder extends BaseViewHolder<Category, CategoryStatus>
{
    private final TextView nameView;

    public CategoryListHolder(View convertView, Context context)
    {
        super(convertView, context);
        nameView = (TextView) convertView.findViewById(R.id.item_category_list_tv);
    }

    @Override
    public void bindData(AdapterItem<Category, CategoryStatus> item, int position)
    {
        // The CategoryStatus state carried by the item is not read here, so only the data decides
        // what the cell shows.
        nameView.setText(item.getData().getName());
    }
}
