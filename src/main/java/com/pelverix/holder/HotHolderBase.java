/*
 * Binds one hot-page section (HotSection) to a row view. initViews must run first, because it
 * caches the context, inflater and views, and setData must come before bindData and refreshView,
 * which read the section. bindData rebuilds the container from the section's books, using each
 * subclass's createItemView for every book's view. Clicking a book opens its details, while the
 * "more" view opens the section's rank as a book list.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.core.sdk.ui.adapter.AdapterItem;
import com.pelverix.R;
import com.pelverix.activity.BookDetailsActivity;
import com.pelverix.activity.BookListActivity;
import com.pelverix.model.Book;
import com.pelverix.model.HotSection;
import com.pelverix.model.Rank;
import com.pelverix.util.ImageLoaderUtil;

/**
 * 热门页的一个栏目 (HotSection): 标题, "更多" (该榜单的书籍列表) 和容器中每本书的视图 (createItemView); 点书打开书籍详情
 */
public abstract class HotHolderBase implements HotHolder, View.OnClickListener {

    protected Context context;
    protected LayoutInflater inflater;
    protected View view;
    protected TextView titleView;
    protected View moreView;
    protected LinearLayout container;
    protected HotSection section;

    @Override
    public void initViews(View view) {
        this.view = view;
        context = view.getContext();
        inflater = LayoutInflater.from(context);
        titleView = (TextView) view.findViewById(R.id.item_hot_title);
        moreView = view.findViewById(R.id.item_hot_more);
        container = (LinearLayout) view.findViewById(R.id.item_hot_container);
        // Not every section layout has a "more" view, so the listener is attached only when one
        // exists.
        if (moreView != null) {
            moreView.setOnClickListener(this);
        }
    }

    @Override
    public void setData(Object data) {
        section = (HotSection) data;
    }

    @Override
    public void bindData() {
        titleView.setText(section.getTitle());
        // Clearing first means a reused row holds only this section's books, not the previous
        // section's views added on top.
        container.removeAllViews();
        for (int i = 0; i < section.getBooks().size(); i++) {
            View itemView = createItemView(section.getBooks().get(i), i);
            container.addView(itemView);
            openOnClick(itemView, section.getBooks().get(i));
        }
    }

    /** 没有书的栏目不显示 */
    @Override
    public void refreshView() {
        view.setVisibility(section.getBooks().isEmpty() ? View.GONE : View.VISIBLE);
    }

    /** 第 index 本书的视图 */
    protected abstract View createItemView(Book book, int index);

    @Override
    public void onClick(View v) {
        // A Rank is built from the section's rank id and title so that BookListActivity can list
        // that rank's books.
        Rank rank = new Rank();
        rank.setID(section.getRankId());
        rank.setRankName(section.getTitle());
        rank.setIsServices("1");
        context.startActivity(BookListActivity.createIntent(context, rank));
    }

    /**
     * The Book is captured as final in the listener, so each view opens the book it was built for.
     */
    protected void openOnClick(View itemView, final Book book) {
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(BookDetailsActivity.newIntent(context, book));
            }
        });
    }

    /** 横排的一格: 封面, 下面是书名 (title 为 null 时不显示) */
    protected View cell(Book book, String title) {
        View cell = inflater.inflate(R.layout.home_item_hot_cell, container, false);
        ImageLoaderUtil.displayBookCover(book.getGenericBookCoverURL(), book, (ImageView) cell.findViewById(R.id.home_item_hot_cell_iv));
        TextView titleView = (TextView) cell.findViewById(R.id.home_item_hot_cell_title);
        titleView.setText(title);
        // GONE removes the title's space, which gives a cover-only cell when the title is null.
        titleView.setVisibility(title == null ? View.GONE : View.VISIBLE);
        return cell;
    }

    /** 竖排的一行: 封面, 书名, 作者, 简介 */
    protected View row(Book book) {
        View row = inflater.inflate(R.layout.item_book_hot_style_2_layout_2, container, false);
        // The row is filled by a throwaway BookHotListStyle2Holder, with a null state and position
        // 0, instead of repeating its binding here.
        new BookHotListStyle2Holder(row, context).bindData(new AdapterItem<Book, Void>(book, null, null), 0);
        return row;
    }

    /** 只有一行文字 */
    protected View line(String text) {
        TextView line = (TextView) inflater.inflate(R.layout.home_item_hot_line, container, false);
        line.setText(text);
        return line;
    }
}
