/*
 * Mixes BookGroup header rows and Book rows in one list typed on AdapterEntity, and each row also
 * carries a CommonStatus.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.core.sdk.ui.adapter.MyBaseAdapter;
import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.core.sdk.ui.adapter.AdapterEntity;
import com.pelverix.holder.CommonStatus;
import com.pelverix.holder.SpecialBookAddByShelfHolder;
import com.pelverix.model.Book;
import com.pelverix.model.BookGroup;

/**
 * Shelf group rows and selectable book rows (SpecialBookAddByShelfHolder).
 */
public class SpecialBookAddByShelfAdapter extends MyBaseAdapter<AdapterEntity, CommonStatus> {

    public SpecialBookAddByShelfAdapter(Context context) {
        super(context);
    }

    @Override
    protected void onInitViewType() {
        // Each class gets its own layout: groups use item_special_book_add_by_shelf_group, while
        // books reuse item_book_list.
        addViewType(BookGroup.class, R.layout.item_special_book_add_by_shelf_group);
        addViewType(Book.class, R.layout.item_book_list);
    }

    @Override
    protected void onDestory() {
    }

    @Override
    protected BaseViewHolder<AdapterEntity, CommonStatus> onCreateViewHolder(View convertView, Context context) {
        // The same holder class is returned whichever layout convertView came from, so
        // SpecialBookAddByShelfHolder has to work with both the group layout and the book layout.
        return new SpecialBookAddByShelfHolder(convertView, context);
    }
}
