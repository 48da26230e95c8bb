/*
 * Shows CategoryNew items as rows of the library category list layout, each wrapped in a
 * BookLibCategoryHolder.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.core.sdk.ui.adapter.MyBaseAdapter;
import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.holder.BookLibCategoryHolder;
import com.pelverix.model.CategoryNew;

public class BookLibCategoryAdapter extends MyBaseAdapter<CategoryNew,Void> {

    public BookLibCategoryAdapter(Context context) {
        super(context);
    }

    @Override
    protected void onInitViewType() {
        addViewType(CategoryNew.class, R.layout.item_fg_book_library_classify_list);
    }

    /**
     * Nothing to release; the adapter keeps no fields of its own.
     */
    @Override
    protected void onDestory() {

    }

    @Override
    protected BaseViewHolder<CategoryNew, Void> onCreateViewHolder(View convertView, Context context) {
        return new BookLibCategoryHolder(convertView,context);
    }
}
