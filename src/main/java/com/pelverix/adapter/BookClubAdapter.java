/*
 * Shows BookClub items in item_book_club rows through BookClubHolder; the Void state type means
 * rows carry no per-row status object.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.core.sdk.ui.adapter.MyBaseAdapter;
import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.holder.BookClubHolder;
import com.pelverix.model.BookClub;

/**
 * Book club rows (item_book_club, BookClubHolder).
 */
public class BookClubAdapter extends MyBaseAdapter<BookClub, Void> {

    public BookClubAdapter(Context context) {
        super(context);
    }

    @Override
    protected void onInitViewType() {
        addViewType(BookClub.class, R.layout.item_book_club);
    }

    @Override
    protected void onDestory() {
    }

    @Override
    protected BaseViewHolder<BookClub, Void> onCreateViewHolder(View convertView, Context context) {
        // A new BookClubHolder wraps each view passed in, and the holder reads the BookClub
        // fields, not this adapter.
        return new BookClubHolder(convertView, context);
    }
}
