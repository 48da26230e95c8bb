/*
 * Shows a hot-page section as one large image. It replaces the base bindData, so the container is
 * never filled and the unused createItemView returns null. Only the first book supplies the cover,
 * the "section: book" title and the click that opens its details.
 */
package com.pelverix.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.model.Book;
import com.pelverix.util.ImageLoaderUtil;

/**
 * 热门页栏目 (item_hot_0): 大图, 栏目的第一本书 (封面与书名), 点击打开该书
 */
public class HotHolder0 extends HotHolderBase {

    private ImageView imageView;

    @Override
    public void initViews(View view) {
        super.initViews(view);
        imageView = (ImageView) view.findViewById(R.id.item_hot_iv);
    }

    @Override
    public void bindData() {
        // For an empty section nothing is rebound, and the base refreshView hides the whole row.
        if (!section.getBooks().isEmpty()) {
            Book book = section.getBooks().get(0);
            titleView.setText(section.getTitle() + ": " + book.getBookTitle());
            ImageLoaderUtil.displayBookCover(book.getGenericBookCoverURL(), book, imageView);
            openOnClick(view, book);
        }
    }

    @Override
    protected View createItemView(Book book, int index) {
        return null;
    }
}
