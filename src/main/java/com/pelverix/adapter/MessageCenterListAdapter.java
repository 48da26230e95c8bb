/*
 * Lists message-centre entries, which are modelled as `AdvertLocationItem` objects. It registers
 * that class with one row layout and creates a `MessageCenterListHolder` for each row view.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.core.sdk.ui.adapter.MyBaseAdapter;
import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.holder.MessageCenterListHolder;
import com.pelverix.model.AdvertLocationItem;

public class MessageCenterListAdapter extends MyBaseAdapter<AdvertLocationItem,Void> {


    public MessageCenterListAdapter(Context context) {
        super(context);

    }

    @Override
    protected void onInitViewType() {
        // Only one type is registered, so any item added must be an `AdvertLocationItem`.
        addViewType(AdvertLocationItem.class,R.layout.item_msg_center_list);
    }

    @Override
    protected void onDestory() {

    }

    @Override
    protected BaseViewHolder<AdvertLocationItem,Void> onCreateViewHolder(View convertView, Context context) {
        // Binding of each message entry is done entirely in the holder.
        return new MessageCenterListHolder(convertView,context);
    }


}
