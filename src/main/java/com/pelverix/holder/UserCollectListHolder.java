/*
 * Shows one collected book as a cover, a title, an author and a description, all copied straight
 * from the Book. The views are found once in the constructor, and all four are set on every bind.
 * The cover goes through ImageLoaderUtil.displayBookCover with the book's generic cover address
 * and the Book itself, the same call the cloud-shelf and VIP-zone rows use.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.sdk.ui.adapter.AdapterItem;
import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.model.Book;
import com.pelverix.util.ImageLoaderUtil;

/**
 * 收藏书籍的一行: 封面, 书名, 作者, 简介
 */
public class UserCollectListHolder extends BaseViewHolder<Book, Void> {

    private final ImageView coverView;
    private final TextView titleView, authorView, descView;

    public UserCollectListHolder(View convertView, Context context) {
        super(convertView, context);
        coverView = (ImageView) convertView.findViewById(R.id.item_user_collect_list_layout_iv);
        titleView = (TextView) convertView.findViewById(R.id.item_user_collect_list_layout_title);
        authorView = (TextView) convertView.findViewById(R.id.item_user_collect_list_layout_author);
        descView = (TextView) convertView.findViewById(R.id.item_user_collect_list_layout_desc);
    }

    @Override
    public void bindData(AdapterItem<Book, Void> item, int position) {
        Book book = item.getData();
        ImageLoaderUtil.displayBookCover(book.getGenericBookCoverURL(), book, coverView);
        titleView.setText(book.getBookTitle());
        authorView.setText(book.getBookAuthor());
        descView.setText(book.getBookDesc());
    }
}
