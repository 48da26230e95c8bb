/*
 * Lists `Grant` records in one of two row layouts, chosen by the `layoutType` passed to the
 * constructor. Every row is bound by `SpecialBookGrantedHolder` whichever layout is used.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.core.sdk.ui.adapter.MyBaseAdapter;
import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.holder.SpecialBookGrantedHolder;
import com.pelverix.model.Grant;

public class SpecialBookGrantedAdapter extends MyBaseAdapter<Grant,Void> {

    /**
     * A value of 1 selects `item_special_book_granted_list`, and any other value selects
     * `item_special_book_granted_list2`.
     */
    int layoutType = 1;

    public SpecialBookGrantedAdapter(Context context,int layoutType) {
        super(context);
        this.layoutType = layoutType;
        // Field assignments run only after `super(context)` returns, so this explicit call is the
        // first point at which the chosen `layoutType` is seen. Any call made during `super` would
        // see 0 and take the else branch.
        onInitViewType();
    }

    @Override
    protected void onInitViewType() {
        if(layoutType==1){
            addViewType(Grant.class,R.layout.item_special_book_granted_list);
        } else{
            addViewType(Grant.class,R.layout.item_special_book_granted_list2);
        }
    }

    @Override
    protected void onDestory() {

    }

    @Override
    protected BaseViewHolder<Grant,Void> onCreateViewHolder(View convertView, Context context) {
        return new SpecialBookGrantedHolder(convertView,context);
    }


}
