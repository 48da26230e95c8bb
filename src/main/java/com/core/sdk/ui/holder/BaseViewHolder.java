package com.core.sdk.ui.holder;

import android.content.Context;
import android.view.View;

import com.core.sdk.ui.adapter.AdapterItem;

/**
 * The views of one row of a MyBaseAdapter: made once per inflated row (find the views in the
 * constructor), then bound to each item the row shows.
 */
public abstract class BaseViewHolder<T, S> {

    protected final View convertView;
    protected final Context context;

    public BaseViewHolder(View convertView, Context context) {
        this.convertView = convertView;
        this.context = context;
    }

    /** Shows item (at adapter position) in convertView. */
    public abstract void bindData(AdapterItem<T, S> item, int position);
}
