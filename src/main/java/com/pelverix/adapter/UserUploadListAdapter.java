/*
 * Lists uploadable Book items in item_user_upload_list rows, each with an UploadListStatus. It
 * adds lookups that find a row by task id by comparing the id with each book's id.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.core.sdk.ui.adapter.AdapterItem;
import com.core.sdk.ui.adapter.MyBaseAdapter;
import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.holder.UploadListStatus;
import com.pelverix.holder.UserUploadListHolder;
import com.pelverix.model.Book;

/**
 * 可上传的本地书; 上传任务的 id 就是书的 id
 */
public class UserUploadListAdapter extends MyBaseAdapter<Book, UploadListStatus> {

    public UserUploadListAdapter(Context context) {
        super(context);
    }

    @Override
    protected void onInitViewType() {
        addViewType(Book.class, R.layout.item_user_upload_list);
    }

    @Override
    protected void onDestory() {
    }

    @Override
    protected BaseViewHolder<Book, UploadListStatus> onCreateViewHolder(View convertView, Context context) {
        return new UserUploadListHolder(convertView, context);
    }

    public boolean containsBook(String bookId) {
        // A book counts as present exactly when the task-id lookup finds an item for its id.
        return getItemByTaskId(bookId) != null;
    }

    public AdapterItem<Book, UploadListStatus> getItemByTaskId(String taskId) {
        // Linear scan in list order: with duplicate ids the first match wins, and an empty list or
        // no match yields null. A null taskId never matches, by the equals contract.
        for (AdapterItem<Book, UploadListStatus> item : getItems()) {
            if (item.getData().getBookID().equals(taskId)) {
                return item;
            }
        }
        return null;
    }

    public UploadListStatus getStatusByTaskId(String taskId) {
        AdapterItem<Book, UploadListStatus> item = getItemByTaskId(taskId);
        // Null means either that no row matched or that the matching row's state is null; callers
        // can't tell the two apart from this result.
        return item == null ? null : item.getState();
    }
}
