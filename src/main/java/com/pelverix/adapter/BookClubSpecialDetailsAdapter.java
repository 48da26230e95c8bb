/*
 * Lists replies of two kinds, BookCommentReply and SeekBookReply, typed on the common
 * AdapterEntity so both fit in one list; rows carry no status.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.core.sdk.ui.adapter.MyBaseAdapter;
import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.core.sdk.ui.adapter.AdapterEntity;
import com.pelverix.holder.BookClubReplyHolder;
import com.pelverix.model.BookCommentReply;
import com.pelverix.model.SeekBookReply;

/**
 * Reply rows of a comment or a seek-book post (item_book_club_reply, BookClubReplyHolder).
 */
public class BookClubSpecialDetailsAdapter extends MyBaseAdapter<AdapterEntity, Void> {

    public BookClubSpecialDetailsAdapter(Context context) {
        super(context);
    }

    @Override
    protected void onInitViewType() {
        // The two reply classes register the same layout, which gives one row design for either
        // kind of reply.
        addViewType(BookCommentReply.class, R.layout.item_book_club_reply);
        addViewType(SeekBookReply.class, R.layout.item_book_club_reply);
    }

    @Override
    protected void onDestory() {
    }

    @Override
    protected BaseViewHolder<AdapterEntity, Void> onCreateViewHolder(View convertView, Context context) {
        // BookClubReplyHolder is returned for every view and is typed on AdapterEntity, so it has
        // to handle both reply classes.
        return new BookClubReplyHolder(convertView, context);
    }
}
