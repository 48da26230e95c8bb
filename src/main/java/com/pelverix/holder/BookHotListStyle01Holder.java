/*
 * Binds a Book to a hot-list row: cover, title, author and description. The public constructor
 * passes this layout's view ids to a protected constructor that takes ids as parameters. A
 * subclass with a different layout, such as BookHotListStyle2Holder, therefore reuses bindData
 * unchanged.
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
 * 热门书籍行 (样式01): 封面, 书名, 作者, 简介
 */
public class BookHotListStyle01Holder extends BaseViewHolder<Book, Void> {

    private final ImageView coverView;
    private final TextView titleView;
    private final TextView authorView;
    private final TextView descView;

    public BookHotListStyle01Holder(View convertView, Context context) {
        // The style-01 layout's ids, handed to the id-taking constructor below.
        this(convertView, context, R.id.item_book_hot_style_01_layout_iv, R.id.item_book_hot_style_01_layout_title,
                R.id.item_book_hot_style_01_layout_author, R.id.item_book_hot_style_01_layout_desc);
    }

    /** The same row with other view ids (BookHotListStyle2Holder). */
    protected BookHotListStyle01Holder(View convertView, Context context, int coverId, int titleId, int authorId, int descId) {
        super(convertView, context);
        coverView = (ImageView) convertView.findViewById(coverId);
        titleView = (TextView) convertView.findViewById(titleId);
        authorView = (TextView) convertView.findViewById(authorId);
        descView = (TextView) convertView.findViewById(descId);
    }

    @Override
    public void bindData(AdapterItem<Book, Void> item, int position) {
        Book book = item.getData();
        titleView.setText(book.getBookTitle());
        authorView.setText(book.getBookAuthor());
        descView.setText(book.getBookDesc());
        // The cover comes from getGenericBookCoverURL, and the book is passed to the loader with
        // it.
        ImageLoaderUtil.displayBookCover(book.getGenericBookCoverURL(), book, coverView);
    }
}
