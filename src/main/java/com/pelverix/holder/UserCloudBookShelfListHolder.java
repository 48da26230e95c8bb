/*
 * Shows one cloud-shelf book: cover, title, author, file size and how far it has been read
 * locally. The size text is shared with the upload list through UserUploadListHolder.formatSize.
 * Read progress comes from the record that ReadRecordAllListLoadTask returns for the book id,
 * looked up on each bind.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.sdk.ui.adapter.AdapterItem;
import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.core.ReadRecord;
import com.pelverix.model.Book;
import com.pelverix.task.ReadRecordAllListLoadTask;
import com.pelverix.util.ImageLoaderUtil;

/**
 * 云书架的一行: 封面, 书名, 作者, 大小, 本地阅读进度
 */
public class UserCloudBookShelfListHolder extends BaseViewHolder<Book, Void> {

    private final ImageView coverView;
    private final TextView titleView, authorView, descView, progressView;

    public UserCloudBookShelfListHolder(View convertView, Context context) {
        super(convertView, context);
        coverView = (ImageView) convertView.findViewById(R.id.item_user_cloud_bf_list_iv);
        titleView = (TextView) convertView.findViewById(R.id.item_user_cloud_bf_list_title);
        authorView = (TextView) convertView.findViewById(R.id.item_user_cloud_bf_list_author);
        descView = (TextView) convertView.findViewById(R.id.item_user_cloud_bf_list_desc);
        progressView = (TextView) convertView.findViewById(R.id.item_user_cloud_bf_list_progress);
    }

    @Override
    public void bindData(AdapterItem<Book, Void> item, int position) {
        Book book = item.getData();
        ImageLoaderUtil.displayBookCover(book.getGenericBookCoverURL(), book, coverView);
        titleView.setText(book.getBookTitle());
        authorView.setText(book.getBookAuthor());
        descView.setText(UserUploadListHolder.formatSize(book.getBookSize()));
        ReadRecord record = ReadRecordAllListLoadTask.getRecord(book.getBookID());
        // A null record for this id shows the unread text. Otherwise the total percent is printed
        // with one decimal and a literal percent sign, so 37.26 gives 37.3%.
        progressView.setText(record == null ? "未读" : String.format("已读%.1f%%", record.getTotalPercent()));
    }
}
