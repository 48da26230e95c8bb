/*
 * Shows one rank in either list or grid layout, with its name and a cover. The constructor looks
 * up the same two view ids whichever layout is used. A rank whose id is "more", or whose image URL
 * is "-1", gets the local more icon; any other rank's cover is loaded from
 * HttpService.buildImageUrl.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.sdk.ui.adapter.AdapterItem;
import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.http.HttpService;
import com.pelverix.model.Rank;
import com.pelverix.util.ImageLoaderUtil;

/** A rank row or cell (item_rank_list, item_rank_list_ver): cover and name; "more" shows the local icon. */
public class RankListHolder extends BaseViewHolder<Rank, Void>
{
    private final ImageView coverView;
    private final TextView nameView;

    public RankListHolder(View convertView, Context context)
    {
        super(convertView, context);
        coverView = (ImageView) convertView.findViewById(R.id.item_rank_list_ver_iv);
        nameView = (TextView) convertView.findViewById(R.id.item_rank_list_ver_name);
    }

    @Override
    public void bindData(AdapterItem<Rank, Void> item, int position)
    {
        Rank rank = item.getData();
        nameView.setText(rank.getRankName());
        // Both strings are compared as literals on the left, so a null id or image URL just fails
        // the test instead of throwing.
        if ("more".equals(rank.getID()) || "-1".equals(rank.getImageUrl()))
        {
            coverView.setImageResource(R.drawable.ic_rank_more);
        }
        else
        {
            ImageLoaderUtil.displayRankCover(HttpService.buildImageUrl(rank.getImageUrl()), rank, coverView);
        }
    }
}
