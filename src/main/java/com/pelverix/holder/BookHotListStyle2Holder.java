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
 * 热门书籍行 (样式2, 第一行为大图): 封面, 书名, 作者, 简介
 */
public class BookHotListStyle2Holder extends BaseViewHolder<Book, Void> {

    private final ImageView coverView;
    private final TextView titleView;
    private final TextView authorView;
    private final TextView descView;

    public BookHotListStyle2Holder(View convertView, Context context) {
        super(convertView, context);
        coverView = (ImageView) convertView.findViewById(R.id.item_book_hot_style_2_iv);
        titleView = (TextView) convertView.findViewById(R.id.item_book_hot_style_2_title);
        authorView = (TextView) convertView.findViewById(R.id.item_book_hot_style_2_author);
        descView = (TextView) convertView.findViewById(R.id.item_book_hot_style_2_desc);
    }

    @Override
    public void bindData(AdapterItem<Book, Void> item, int position) {
        Book book = item.getData();
        titleView.setText(book.getBookTitle());
        authorView.setText(book.getBookAuthor());
        descView.setText(book.getBookDesc());
        ImageLoaderUtil.displayBookCover(book.getGenericBookCoverURL(), book, coverView);
    }
}
