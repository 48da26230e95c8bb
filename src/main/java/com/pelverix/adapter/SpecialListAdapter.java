/*
 * Lists `Special` items in a single row layout, with a `SpecialListHolder` binding each row.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.core.sdk.ui.adapter.MyBaseAdapter;
import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.holder.SpecialListHolder;
import com.pelverix.model.Special;

public class SpecialListAdapter extends MyBaseAdapter<Special,Void> {


    public SpecialListAdapter(Context context) {
        super(context);
        // Registration is triggered explicitly once construction is complete.
        onInitViewType();
    }

    @Override
    protected void onInitViewType() {
        addViewType(Special.class,R.layout.item_book_special_list);
    }

    @Override
    protected void onDestory() {

    }

    @Override
    protected BaseViewHolder<Special,Void> onCreateViewHolder(View convertView, Context context) {
        // The holder is built from the recycled or inflated row view and the context.
        return new SpecialListHolder(convertView,context);
    }

}
