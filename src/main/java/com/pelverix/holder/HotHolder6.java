/*
 * Fills the section with one text line per book, such as "《Title》Author".
 */
package com.pelverix.holder;

import android.view.View;

import com.pelverix.model.Book;

/**
 * 热门页栏目 (item_hot_6): 竖排, 每行书名和作者
 */
public class HotHolder6 extends HotHolderBase {

    @Override
    protected View createItemView(Book book, int index) {
        return line("《" + book.getBookTitle() + "》" + book.getBookAuthor());
    }
}
