/*
 * Binds a hot-list row exactly like BookHotListStyle01Holder, but looks up the style-2 layout's
 * view ids through the parent's id-taking constructor.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.View;

import com.pelverix.R;

/**
 * 热门书籍行 (样式2, 第一行为大图): 封面, 书名, 作者, 简介
 */
public class BookHotListStyle2Holder extends BookHotListStyle01Holder {

    public BookHotListStyle2Holder(View convertView, Context context) {
        super(convertView, context, R.id.item_book_hot_style_2_iv, R.id.item_book_hot_style_2_title,
                R.id.item_book_hot_style_2_author, R.id.item_book_hot_style_2_desc);
    }
}
