/*
 * Binds FileItem entries to item_file_browser rows via FileBrowserHolder, with a FileBrowserState
 * as each row's state.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.core.sdk.ui.adapter.MyBaseAdapter;
import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.holder.FileBrowserHolder;
import com.pelverix.holder.FileBrowserState;
import com.pelverix.model.FileItem;

/**
 * 本机文件: 目录与可导入的书
 */
public class FileBrowserAdapter extends MyBaseAdapter<FileItem, FileBrowserState>
{
    public FileBrowserAdapter(Context context)
    {
        super(context);
    }

    @Override
    protected void onInitViewType()
    {
        // FileItem is the only registered class, so one layout serves every entry and the holder
        // does all per-entry work.
        addViewType(FileItem.class, R.layout.item_file_browser);
    }

    @Override
    protected void onDestory()
    {
    }

    @Override
    protected BaseViewHolder<FileItem, FileBrowserState> onCreateViewHolder(View convertView, Context context)
    {
        // FileBrowserHolder gets the FileItem and its FileBrowserState on each bind.
        return new FileBrowserHolder(convertView, context);
    }
}
