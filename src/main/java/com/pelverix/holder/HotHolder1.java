/*
 * Fills the section's horizontal container with one cell per book, each showing its cover and
 * title.
 */
package com.pelverix.holder;

import android.view.View;

import com.pelverix.model.Book;

/**
 * 热门页栏目 (item_hot_1): 横排, 封面和书名
 */
public class HotHolder1 extends HotHolderBase {

    @Override
    protected View createItemView(Book book, int index) {
        return cell(book, book.getBookTitle());
    }
}
