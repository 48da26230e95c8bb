/*
 * Lists books that have notes, using the nested `PageInfoPositionRecordDao.TempSampleBook` type as
 * the row model. It registers one row layout for that type and builds a `UserNotesListHolder` for
 * each row view.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.core.sdk.ui.adapter.MyBaseAdapter;
import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.db.PageInfoPositionRecordDao;
import com.pelverix.holder.UserNotesListHolder;

public class UserNotesListAdapter extends MyBaseAdapter<PageInfoPositionRecordDao.TempSampleBook,Void> {


    public UserNotesListAdapter(Context context) {
        super(context);
    }

    @Override
    protected void onInitViewType() {
        // The registered class is the nested DAO type, so items must be `TempSampleBook`
        // instances.
        addViewType(PageInfoPositionRecordDao.TempSampleBook.class,R.layout.item_user_notes_list);
    }

    @Override
    protected void onDestory() {

    }

    @Override
    protected BaseViewHolder<PageInfoPositionRecordDao.TempSampleBook,Void> onCreateViewHolder(View convertView, Context context) {
        return new UserNotesListHolder(convertView,context);
    }


}
