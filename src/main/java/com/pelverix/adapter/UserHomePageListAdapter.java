/*
 * Fills item_user_home_page_grid cells from Book items with an inline holder that loads the cover
 * image and sets the title; cells carry no status.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.sdk.ui.adapter.AdapterItem;
import com.core.sdk.ui.adapter.MyBaseAdapter;
import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.model.Book;
import com.pelverix.util.ImageLoaderUtil;

/**
 * 用户主页的书籍网格: 封面和书名
 */
public class UserHomePageListAdapter extends MyBaseAdapter<Book, Void> {

    public UserHomePageListAdapter(Context context) {
        super(context);
    }

    @Override
    protected void onInitViewType() {
        addViewType(Book.class, R.layout.item_user_home_page_grid);
    }

    @Override
    protected void onDestory() {
    }

    @Override
    protected BaseViewHolder<Book, Void> onCreateViewHolder(View convertView, Context context) {
        return new BaseViewHolder<Book, Void>(convertView, context) {
            // The cover and title views are found once per holder.
            final ImageView coverView = (ImageView) convertView.findViewById(R.id.item_user_home_page_grid_iv);
            final TextView titleView = (TextView) convertView.findViewById(R.id.item_user_home_page_grid_title);

            @Override
            public void bindData(AdapterItem<Book, Void> item, int position) {
                // The cover is loaded through ImageLoaderUtil from the book's generic cover URL,
                // and the Book itself is passed along with the target view.
                ImageLoaderUtil.displayBookCover(item.getData().getGenericBookCoverURL(), item.getData(), coverView);
                // The title is set on every bind, replacing whatever the holder showed for an
                // earlier cell.
                titleView.setText(item.getData().getBookTitle());
            }
        };
    }
}
