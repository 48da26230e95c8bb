/*
 * Builds the section's first book as a full row with a cover, and each later book as a text line
 * of title and author.
 */
package com.pelverix.holder;

import android.view.View;

import com.pelverix.model.Book;

/**
 * 热门页栏目 (item_hot_4): 第一本是有封面的一行, 其余只有书名和作者
 */
public class HotHolder4 extends HotHolderBase {

    @Override
    protected View createItemView(Book book, int index) {
        return index == 0 ? row(book) : line(book.getBookTitle() + "  " + book.getBookAuthor());
    }
}
