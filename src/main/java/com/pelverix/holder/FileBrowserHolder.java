/*
 * Shows one file-browser row. A directory shows only its name and "文件夹", with the checkbox hidden.
 * For a file, the row's FileBrowserState is first refreshed with whether the absolute path is
 * already imported, and that flag then drives the size text and the checkbox.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.core.sdk.ui.adapter.AdapterItem;
import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.activity.FileBrowserActivity;
import com.pelverix.model.FileItem;

import java.io.File;

/**
 * 文件浏览的一行: 目录 (文件夹) 或文件 (大小, 已导入的不能再选)
 */
public class FileBrowserHolder extends BaseViewHolder<FileItem, FileBrowserState>
{
    private final TextView nameView;
    private final TextView infoView;
    private final CheckBox checkBox;

    public FileBrowserHolder(View convertView, Context context)
    {
        super(convertView, context);
        nameView = (TextView) convertView.findViewById(R.id.item_file_browser_name_tv);
        infoView = (TextView) convertView.findViewById(R.id.item_file_browser_info_tv);
        checkBox = (CheckBox) convertView.findViewById(R.id.item_file_browser_cb);
    }

    @Override
    public void bindData(AdapterItem<FileItem, FileBrowserState> item, int position)
    {
        File f = item.getData().getFile();
        FileBrowserState state = item.getState();
        nameView.setText(f.getName());
        // A directory returns early, so its state is never refreshed and no size is shown.
        if (f.isDirectory())
        {
            infoView.setText("文件夹");
            checkBox.setVisibility(View.GONE);
            return;
        }
        // The imported flag is recomputed on every bind from FileBrowserActivity's imported-books
        // map, keyed by absolute path.
        state.setImported(FileBrowserActivity.getAlreadyImportedBooks().containsKey(f.getAbsolutePath()));
        // The size in KB is rounded up: 0 bytes gives 0KB, 1 to 1024 bytes give 1KB, and 1025
        // bytes give 2KB.
        infoView.setText((f.length() + 1023) / 1024 + "KB" + (state.isImported() ? "  已导入" : ""));
        // INVISIBLE keeps the checkbox's space, so imported and not-yet-imported rows stay
        // aligned.
        checkBox.setVisibility(state.isImported() ? View.INVISIBLE : View.VISIBLE);
        checkBox.setChecked(state.isSelected());
    }
}
