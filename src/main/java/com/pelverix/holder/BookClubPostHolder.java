/*
 * Binds either a BookComment or a SeekBook post to one row layout. bindData branches on the data
 * type: each branch sets the name, text, date and reply and praise counts and picks the avatar
 * URL, and only comments fill the book line. Afterwards the book line is hidden when empty, and
 * the avatar is loaded or replaced by the default icon.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.sdk.ui.adapter.AdapterEntity;
import com.core.sdk.ui.adapter.AdapterItem;
import com.core.sdk.ui.holder.BaseViewHolder;
import com.core.sdk.utils.StringUtil;
import com.pelverix.R;
import com.pelverix.model.BookComment;
import com.pelverix.model.SeekBook;
import com.pelverix.util.ImageLoaderUtil;
import com.pelverix.util.SpannableStringUtil;

/**
 * A post row (item_book_club_post): a book comment (with its book's title) or a seek-book post,
 * with the poster, text, time and reply / praise counts.
 */
public class BookClubPostHolder extends BaseViewHolder<AdapterEntity, Void> {

    private final ImageView iconView;
    private final TextView nameView;
    private final TextView dateView;
    private final TextView contentView;
    private final TextView bookView;
    private final TextView countView;

    public BookClubPostHolder(View convertView, Context context) {
        super(convertView, context);
        iconView = (ImageView) convertView.findViewById(R.id.item_bcp_icon);
        nameView = (TextView) convertView.findViewById(R.id.item_bcp_name);
        dateView = (TextView) convertView.findViewById(R.id.item_bcp_date);
        contentView = (TextView) convertView.findViewById(R.id.item_bcp_content);
        bookView = (TextView) convertView.findViewById(R.id.item_bcp_book);
        countView = (TextView) convertView.findViewById(R.id.item_bcp_count);
    }

    @Override
    public void bindData(AdapterItem<AdapterEntity, Void> item, int position) {
        String icon;
        // Any data that is not a BookComment is cast to SeekBook, so the adapter may hold only
        // these two types; any other type makes the cast throw ClassCastException.
        if (item.getData() instanceof BookComment) {
            BookComment comment = (BookComment) item.getData();
            icon = comment.getUserIconURL();
            nameView.setText(comment.getNickName());
            contentView.setText(comment.getBookComments());
            // The book title is wrapped in 《》.
            bookView.setText("《" + comment.getBookTitle() + "》");
            SpannableStringUtil.setDateText(comment.getBookCommentsDate(), dateView);
            // Counts of 3 replies and 10 praises show as "回复 3    赞 10".
            countView.setText("回复 " + comment.getReplyCount() + "    赞 " + comment.getPraiseCount());
        } else {
            SeekBook seekBook = (SeekBook) item.getData();
            icon = seekBook.getUserIconURL();
            nameView.setText(seekBook.getNickName());
            contentView.setText(seekBook.getIntro());
            // Cleared so that a recycled view does not keep a previous comment's book title.
            bookView.setText("");
            SpannableStringUtil.setDateText(seekBook.getAddTime(), dateView);
            countView.setText("回复 " + seekBook.getReplyCount() + "    赞 " + seekBook.getPraiseCount());
        }
        // Tests the text just set: a comment's line always holds at least "《》", so only seek-book
        // rows hide it.
        bookView.setVisibility(bookView.length() > 0 ? View.VISIBLE : View.GONE);
        // Without an icon URL the default avatar is set directly and the loader is not called.
        if (StringUtil.isNotEmpty(icon)) {
            ImageLoaderUtil.displayImage(icon, icon, iconView, R.drawable.ic_user_default);
        } else {
            iconView.setImageResource(R.drawable.ic_user_default);
        }
    }
}
