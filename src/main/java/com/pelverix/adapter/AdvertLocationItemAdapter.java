/*
 * Binds AdvertLocationItem rows to the item_advert_location layout through
 * AdvertLocationItemHolder. There is one view type, and there is nothing of its own to release on
 * destroy.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.core.sdk.ui.adapter.MyBaseAdapter;
import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.holder.AdvertLocationItemHolder;
import com.pelverix.model.AdvertLocationItem;

/** Advert cells (item_advert_location) of a grid with the given number of columns. */
public class AdvertLocationItemAdapter extends MyBaseAdapter<AdvertLocationItem, Void>
{
    public AdvertLocationItemAdapter(Context context, int columns)
    {
        super(context);
    }

    @Override
    protected void onInitViewType()
    {
        addViewType(AdvertLocationItem.class, R.layout.item_advert_location);
    }

    /**
     * Empty because the adapter holds no resources beyond what the base class manages.
     */
    @Override
    protected void onDestory()
    {
    }

    @Override
    protected BaseViewHolder<AdvertLocationItem, Void> onCreateViewHolder(View convertView, Context context)
    {
        return new AdvertLocationItemHolder(convertView, context);
    }
}
