/*
 * Shows one VIP-zone card: its name and a fixed set of book cells already in the layout, filled in
 * order from the card's book list. Each filled cell gets a title, a cover and a click listener
 * that opens that book's detail screen. Cells with no book are hidden.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.sdk.ui.adapter.AdapterItem;
import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.activity.BookDetailsActivity;
import com.pelverix.model.Book;
import com.pelverix.model.CardInfo;
import com.pelverix.util.ImageLoaderUtil;

import java.util.List;

/**
 * VIP专区的一个卡片: 卡片名和前几本书的封面与书名; 点书打开书籍详情
 */
public class VIPZoneHolder extends BaseViewHolder<CardInfo, Void> {

    private final TextView titleView;
    private final ViewGroup booksLayout;

    public VIPZoneHolder(View convertView, Context context) {
        super(convertView, context);
        titleView = (TextView) convertView.findViewById(R.id.item_vip_zone_card_title);
        booksLayout = (ViewGroup) convertView.findViewById(R.id.item_vip_zone_card_books);
    }

    @Override
    public void bindData(AdapterItem<CardInfo, Void> item, int position) {
        titleView.setText(item.getData().getName());
        List<Book> books = item.getData().getBookList();
        for (int i = 0; i < booksLayout.getChildCount(); i++) {
            View cell = booksLayout.getChildAt(i);
            // INVISIBLE keeps an empty cell's space, so a card with 2 books in 4 cells keeps its
            // layout. Books beyond the cell count are not shown.
            cell.setVisibility(i < books.size() ? View.VISIBLE : View.INVISIBLE);
            if (i >= books.size()) {
                continue;
            }
            final Book book = books.get(i);
            ((TextView) cell.findViewById(R.id.item_vip_zone_book_tv)).setText(book.getBookTitle());
            ImageLoaderUtil.displayBookCover(book.getGenericBookCoverURL(), book, (ImageView) cell.findViewById(R.id.item_vip_zone_book_iv));
            // A new listener is set on every bind, so a reused cell opens the book it now shows.
            // book is final so the anonymous class can capture it.
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.startActivity(BookDetailsActivity.newIntent(context, book));
                }
            });
        }
    }
}
