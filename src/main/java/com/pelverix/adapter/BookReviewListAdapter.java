/*
 * Binds BookReviewInfo items to item_book_review_list through BookReviewListHolder, and pairs each
 * review with a BookReviewStatus holding per-row state.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.core.sdk.ui.adapter.MyBaseAdapter;
import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.holder.BookReviewListHolder;
import com.pelverix.holder.BookReviewStatus;
import com.pelverix.model.BookReviewInfo;

/**
 * Review rows of 书评广场 (item_book_review_list, BookReviewListHolder).
 */
public class BookReviewListAdapter extends MyBaseAdapter<BookReviewInfo, BookReviewStatus> {

    public BookReviewListAdapter(Context context) {
        super(context);
    }

    @Override
    protected void onInitViewType() {
        // BookReviewInfo is the sole registered class, so this layout is the only row type.
        addViewType(BookReviewInfo.class, R.layout.item_book_review_list);
    }

    @Override
    protected void onDestory() {
    }

    @Override
    protected BaseViewHolder<BookReviewInfo, BookReviewStatus> onCreateViewHolder(View convertView, Context context) {
        // The holder receives both the review and its BookReviewStatus when a row is bound.
        return new BookReviewListHolder(convertView, context);
    }
}
