package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.core.sdk.ui.adapter.MyBaseAdapter;
import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.common.Orientation;
import com.pelverix.holder.RankListHolder;
import com.pelverix.model.Rank;

/**
 * Ranks, as rows of a list (item_rank_list); a grid of vertical cells registers
 * item_rank_list_ver for Rank instead (addViewType). Both layouts carry the same views.
 */
public class RankListAdapter extends MyBaseAdapter<Rank, Void>
{
    public RankListAdapter(Context context, Orientation orientation)
    {
        super(context);
    }

    @Override
    protected void onInitViewType()
    {
        addViewType(Rank.class, R.layout.item_rank_list);
    }

    @Override
    protected void onDestory()
    {
    }

    @Override
    protected BaseViewHolder<Rank, Void> onCreateViewHolder(View convertView, Context context)
    {
        return new RankListHolder(convertView, context);
    }
}
