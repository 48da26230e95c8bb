/*
 * Fills the section with one full row per book, built by the base row helper.
 */
package com.pelverix.holder;

import android.view.View;

import com.pelverix.model.Book;

/**
 * 热门页栏目 (item_hot_2): 竖排, 封面、书名、作者和简介
 */
public class HotHolder2 extends HotHolderBase {

    @Override
    protected View createItemView(Book book, int index) {
        return row(book);
    }
}
