/*
 * Binds a book club to its row. bindData sets the title, the author with a "作者：" (author) prefix
 * and the post count with a "条点评" (reviews) suffix, then loads the cover after
 * HttpService.toFullUrl turns its path into a full URL.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.sdk.ui.adapter.AdapterItem;
import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.http.HttpService;
import com.pelverix.model.BookClub;
import com.pelverix.util.ImageLoaderUtil;

/**
 * A book club row (item_book_club): cover, title, author and the number of comments.
 */
public class BookClubHolder extends BaseViewHolder<BookClub, Void> {

    private final ImageView coverView;
    private final TextView titleView;
    private final TextView authorView;
    private final TextView countView;

    public BookClubHolder(View convertView, Context context) {
        super(convertView, context);
        coverView = (ImageView) convertView.findViewById(R.id.item_book_club_iv);
        titleView = (TextView) convertView.findViewById(R.id.item_book_club_title);
        authorView = (TextView) convertView.findViewById(R.id.item_book_club_author);
        countView = (TextView) convertView.findViewById(R.id.item_book_club_count);
    }

    @Override
    public void bindData(AdapterItem<BookClub, Void> item, int position) {
        BookClub club = item.getData();
        titleView.setText(club.getBookTitle());
        authorView.setText("作者：" + club.getBookAuthor());
        // A post count of 12 shows as "12条点评".
        countView.setText(club.getPostCount() + "条点评");
        // The club object is passed to the loader along with the full cover URL.
        ImageLoaderUtil.displayBookClubCover(HttpService.toFullUrl(club.getBookCoverURL()), club, coverView);
    }
}
