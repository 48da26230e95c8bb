/*
 * Fills the section with one cell per book; the null title hides the text, so only the cover
 * shows.
 */
package com.pelverix.holder;

import android.view.View;

import com.pelverix.model.Book;

/**
 * 热门页栏目 (item_hot_5): 横排, 只有封面
 */
public class HotHolder5 extends HotHolderBase {

    @Override
    protected View createItemView(Book book, int index) {
        return cell(book, null);
    }
}
