/*
 * Lists the individual note records of one book, each a `PageInfoPositionRecord`. It registers the
 * detail row layout for that class and creates a `UserNotesDetailListHolder` for each row.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.core.sdk.ui.adapter.MyBaseAdapter;
import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.holder.UserNotesDetailListHolder;
import com.pelverix.model.PageInfoPositionRecord;

public class UserNotesDetailAdapter extends MyBaseAdapter<PageInfoPositionRecord,Void> {


    public  UserNotesDetailAdapter(Context c) {
        super(c);
    }

    @Override
    protected void onInitViewType() {
        addViewType(PageInfoPositionRecord.class,R.layout.item_user_notes_detail_list);
    }

    @Override
    protected void onDestory() {

    }

    @Override
    protected BaseViewHolder<PageInfoPositionRecord,Void> onCreateViewHolder(View convertView, Context context) {
        // The holder receives each record and its row view and shows the note content.
        return new UserNotesDetailListHolder(convertView,context);
    }


}
