/*
 * Shows one local book offered for upload, with its state kept in an UploadListStatus beside the
 * Book. bindData sets the title, the size, the check mark and a status text. The static helpers
 * format byte counts for these rows, for the cloud-shelf rows and for the upload button.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.core.sdk.ui.adapter.AdapterItem;
import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.model.Book;

/**
 * 可上传的本地书: 书名, 大小, 选中标记, 上传进度或失败
 */
public class UserUploadListHolder extends BaseViewHolder<Book, UploadListStatus> {

    private final TextView titleView, sizeView, statusView;
    private final CheckBox checkView;

    public UserUploadListHolder(View convertView, Context context) {
        super(convertView, context);
        titleView = (TextView) convertView.findViewById(R.id.item_user_upload_list_title);
        sizeView = (TextView) convertView.findViewById(R.id.item_user_upload_list_size);
        statusView = (TextView) convertView.findViewById(R.id.item_user_upload_list_status);
        checkView = (CheckBox) convertView.findViewById(R.id.item_user_upload_list_check);
    }

    @Override
    public void bindData(AdapterItem<Book, UploadListStatus> item, int position) {
        UploadListStatus state = item.getState();
        titleView.setText(item.getData().getBookTitle());
        sizeView.setText(formatSize(item.getData().getBookSize()));
        checkView.setChecked(state.isSelected());
        // The uploading bit is tested first, so it wins when the failed bit is also set. With
        // neither bit set, the status text is cleared for reused rows.
        if ((state.getStatus() & UploadListStatus.STATUS_UPLOADING) != 0) {
            statusView.setText("上传中 " + state.getProgress() + "%");
        } else {
            statusView.setText((state.getStatus() & UploadListStatus.STATUS_FAILED) != 0 ? "上传失败" : "");
        }
    }

    /** 选中书籍的总大小, 显示在上传按钮上 */
    public static String formatUploadSize(int bytes) {
        // A total of zero or less gives an empty string, so the button shows no size when nothing
        // is selected.
        return bytes <= 0 ? "" : "(" + formatSize(bytes) + ")";
    }

    public static String formatSize(long bytes) {
        // Sizes below 1 MiB are shown in KB and larger ones in MB, each with one decimal: 1536
        // gives 1.5KB and 3145728 gives 3.0MB.
        return bytes < 1024 * 1024 ? String.format("%.1fKB", bytes / 1024f) : String.format("%.1fMB", bytes / 1048576f);
    }
}
