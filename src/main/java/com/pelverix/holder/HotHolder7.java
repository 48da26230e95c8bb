/*
 * Fills the section with one cover cell per book, with "VIP " put before the title of VIP books.
 */
package com.pelverix.holder;

import android.view.View;

import com.pelverix.model.Book;

/**
 * 热门页栏目 (item_hot_7): 横排, 封面和书名, VIP 书标出
 */
public class HotHolder7 extends HotHolderBase {

    @Override
    protected View createItemView(Book book, int index) {
        return cell(book, book.isVip() ? "VIP " + book.getBookTitle() : book.getBookTitle());
    }
}
