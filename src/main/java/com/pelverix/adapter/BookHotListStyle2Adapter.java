/*
 * Shows Book items in a hot list whose first row has its own layout. Position 0 gets view type 0
 * and every other position gets type 1, and each type maps to one of two style-2 layouts; all rows
 * use BookHotListStyle2Holder.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.core.sdk.ui.adapter.MyBaseAdapter;
import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.holder.BookHotListStyle2Holder;
import com.pelverix.model.Book;

public class BookHotListStyle2Adapter extends MyBaseAdapter<Book, Void> {

    public BookHotListStyle2Adapter(Context context) {
        super(context);
    }

    @Override
    protected void onDestory() {

    }

    @Override
    protected void onInitViewType() {
        addViewType(Book.class, R.layout.item_book_hot_list);
    }

    @Override
    protected BaseViewHolder<Book, Void> onCreateViewHolder(View convertView, Context context) {
        return new BookHotListStyle2Holder(convertView,context);
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0? 0:1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * The view type is passed back through getItemViewType as if it were a position. This works
     * because type 0 maps to 0 and type 1 maps to 1, so id is always set and never left at 0.
     */
    @Override
    protected Integer getResourceIdByItemViewType(int itemViewType) {
        Integer id =  0;
        itemViewType = getItemViewType(itemViewType);
        if(itemViewType==0){
            id = R.layout.item_book_hot_style_2_layout_1;
        }else if(itemViewType==1){
            id = R.layout.item_book_hot_style_2_layout_2;
        }
        return id;
    }
}
