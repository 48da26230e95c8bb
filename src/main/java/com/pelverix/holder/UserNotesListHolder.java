/*
 * Shows one book that has notes: cover, title, author and the number of notes. The data is a
 * TempSampleBook from PageInfoPositionRecordDao. Its cover goes through
 * ImageLoaderUtil.displayTempSampleBookCover with the book's full cover address and the book
 * itself.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.sdk.ui.adapter.AdapterItem;
import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.db.PageInfoPositionRecordDao;
import com.pelverix.util.ImageLoaderUtil;

/**
 * 有笔记的书的一行: 封面, 书名, 作者, 笔记条数
 */
public class UserNotesListHolder extends BaseViewHolder<PageInfoPositionRecordDao.TempSampleBook, Void> {

    private final ImageView coverView;
    private final TextView titleView, authorView, numView;

    public UserNotesListHolder(View convertView, Context context) {
        super(convertView, context);
        coverView = (ImageView) convertView.findViewById(R.id.item_user_notes_list_iv);
        titleView = (TextView) convertView.findViewById(R.id.item_user_notes_list_title);
        authorView = (TextView) convertView.findViewById(R.id.item_user_notes_list_author);
        numView = (TextView) convertView.findViewById(R.id.item_user_notes_list_num);
    }

    @Override
    public void bindData(AdapterItem<PageInfoPositionRecordDao.TempSampleBook, Void> item, int position) {
        PageInfoPositionRecordDao.TempSampleBook book = item.getData();
        ImageLoaderUtil.displayTempSampleBookCover(book.getFullCoverUrl(), book, coverView);
        titleView.setText(book.getBookTitle());
        authorView.setText(book.getBookAuthor());
        // %d accepts only integral values, so getCount must return one; otherwise String.format
        // throws IllegalFormatConversionException.
        numView.setText(String.format("共%d条笔记", book.getCount()));
    }
}
