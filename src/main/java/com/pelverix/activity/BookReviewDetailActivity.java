/*
 * Shows one book review passed whole as the "data" extra: the book's title and author, the
 * reviewer's nickname, the add time and the text. The cover URL is expanded with
 * HttpService.toFullUrl before ImageLoaderUtil draws it into the cover view. Tapping the book
 * block opens the book's details, looked up by the review's book ID and title.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.utils.DateUtil;
import com.pelverix.R;
import com.pelverix.base.SupperActivity;
import com.pelverix.http.HttpService;
import com.pelverix.model.BookReviewInfo;
import com.pelverix.util.ImageLoaderUtil;

import roboguice.inject.InjectView;

/**
 * A review in full: its book (tap for the book's details), the reviewer, date and text.
 */
public class BookReviewDetailActivity extends SupperActivity implements View.OnClickListener {

    @InjectView(R.id.act_brd_book)
    View bookView;
    @InjectView(R.id.act_brd_cover)
    ImageView coverView;
    @InjectView(R.id.act_brd_title)
    TextView titleView;
    @InjectView(R.id.act_brd_author)
    TextView authorView;
    @InjectView(R.id.act_brd_name)
    TextView nameView;
    @InjectView(R.id.act_brd_date)
    TextView dateView;
    @InjectView(R.id.act_brd_content)
    TextView contentView;

    /**
     * Kept from onCreate so onClick can reach the book's ID and title.
     */
    private BookReviewInfo info;

    public static Intent newIntent(Context context, BookReviewInfo info) {
        Intent intent = new Intent(context, BookReviewDetailActivity.class);
        intent.putExtra("data", info);
        return intent;
    }

    @Override
    protected int getContentView() {
        return R.layout.act_book_review_detail;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        return new ActionBarMenu("书评详情");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        info = (BookReviewInfo) getIntent().getSerializableExtra("data");
        titleView.setText(info.getBookTitle());
        authorView.setText("作者：" + info.getBookAuthor());
        nameView.setText(info.getNickName());
        // The pattern shows a four-digit year down to minutes on a 24-hour clock; seconds are
        // dropped.
        dateView.setText(DateUtil.formatDate(info.getAddTime(), "yyyy-MM-dd HH:mm"));
        contentView.setText(info.getContent());
        ImageLoaderUtil.displayBookReviewCover(HttpService.toFullUrl(info.getBookCoverURL()), info, coverView);
        // Only the book block has this listener, so onClick needs no check of which view was
        // tapped.
        bookView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        startActivity(BookDetailsActivity.newIntentById(this, info.getBookID(), info.getBookTitle()));
    }
}
