/*
 * Fills item_category_list cells with Category data through CategoryListHolder; each cell also
 * carries a CategoryStatus for its own state.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.core.sdk.ui.adapter.MyBaseAdapter;
import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.holder.CategoryListHolder;
import com.pelverix.holder.CategoryStatus;
import com.pelverix.model.Category;

/** Category grid cells (item_category_list). */
public class CategoryListAdapter extends MyBaseAdapter<Category, CategoryStatus>
{
    public CategoryListAdapter(Context context)
    {
        super(context);
    }

    @Override
    protected void onInitViewType()
    {
        // Only Category is registered, so every cell in this adapter uses item_category_list.
        addViewType(Category.class, R.layout.item_category_list);
    }

    @Override
    protected void onDestory()
    {
    }

    @Override
    protected BaseViewHolder<Category, CategoryStatus> onCreateViewHolder(View convertView, Context context)
    {
        // CategoryListHolder gets both the Category and its CategoryStatus at bind time.
        return new CategoryListHolder(convertView, context);
    }
}
