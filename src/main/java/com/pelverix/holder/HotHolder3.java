/*
 * Fills the section's horizontal container with one cell per book, each showing its cover and
 * author.
 */
package com.pelverix.holder;

import android.view.View;

import com.pelverix.model.Book;

/**
 * 热门页栏目 (item_hot_3): 横排, 封面和作者
 */
public class HotHolder3 extends HotHolderBase {

    @Override
    protected View createItemView(Book book, int index) {
        return cell(book, book.getBookAuthor());
    }
}
