/*
 * Fills the section with numbered title lines; the index is zero-based, so the third book reads
 * "3. Title".
 */
package com.pelverix.holder;

import android.view.View;

import com.pelverix.model.Book;

/**
 * 热门页栏目 (item_hot_8): 竖排, 带名次的书名
 */
public class HotHolder8 extends HotHolderBase {

    @Override
    protected View createItemView(Book book, int index) {
        return line((index + 1) + ". " + book.getBookTitle());
    }
}
