/*
 * Lists two kinds of post, BookComment and SeekBook, in one adapter typed on their shared
 * AdapterEntity type, with no per-row state.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.core.sdk.ui.adapter.MyBaseAdapter;
import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.core.sdk.ui.adapter.AdapterEntity;
import com.pelverix.holder.BookClubPostHolder;
import com.pelverix.model.BookComment;
import com.pelverix.model.SeekBook;

/**
 * Book comment and seek-book post rows (item_book_club_post, BookClubPostHolder).
 */
public class BookClubPostAdapter extends MyBaseAdapter<AdapterEntity, Void> {

    public BookClubPostAdapter(Context context) {
        super(context);
    }

    @Override
    protected void onInitViewType() {
        // Both classes map to the same layout, so a row looks the same whichever kind of post it
        // holds.
        addViewType(BookComment.class, R.layout.item_book_club_post);
        addViewType(SeekBook.class, R.layout.item_book_club_post);
    }

    @Override
    protected void onDestory() {
    }

    @Override
    protected BaseViewHolder<AdapterEntity, Void> onCreateViewHolder(View convertView, Context context) {
        // One holder class serves both kinds; BookClubPostHolder receives AdapterEntity and has to
        // tell comments from seek-book posts itself.
        return new BookClubPostHolder(convertView, context);
    }
}
