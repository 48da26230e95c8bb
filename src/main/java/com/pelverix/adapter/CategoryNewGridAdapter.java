/*
 * Shows CategoryNew items as cells of the library category grid layout, each wrapped in a
 * CategoryNewGridHolder. CategoryNew is the only registered type, and destroy releases nothing.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.core.sdk.ui.adapter.MyBaseAdapter;
import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.holder.CategoryNewGridHolder;
import com.pelverix.model.CategoryNew;

public class CategoryNewGridAdapter extends MyBaseAdapter<CategoryNew,Void> {

    public CategoryNewGridAdapter(Context context) {
        super(context);
    }

    @Override
    protected void onInitViewType() {
        addViewType(CategoryNew.class, R.layout.item_fg_book_lib_classify_grid);
    }

    @Override
    protected void onDestory() {

    }

    @Override
    protected BaseViewHolder<CategoryNew, Void> onCreateViewHolder(View convertView, Context context) {
        return new CategoryNewGridHolder(convertView,context);
    }
}
