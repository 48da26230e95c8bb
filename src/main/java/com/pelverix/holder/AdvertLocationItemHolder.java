/*
 * Binds one advert to its cell. The constructor looks up the cover and title views once, and
 * bindData, called for each advert shown, sets the title and loads the cover. The cover path goes
 * through HttpService.toFullUrl before ImageLoaderUtil loads it, with the advert passed along.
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
import com.pelverix.model.AdvertLocationItem;
import com.pelverix.util.ImageLoaderUtil;

/** An advert cell (item_advert_location): cover and title. */
public class AdvertLocationItemHolder extends BaseViewHolder<AdvertLocationItem, Void>
{
    private final ImageView coverView;
    private final TextView titleView;

    public AdvertLocationItemHolder(View convertView, Context context)
    {
        super(convertView, context);
        // Views are looked up once per holder and reused on every bind.
        coverView = (ImageView) convertView.findViewById(R.id.item_advert_location_iv);
        titleView = (TextView) convertView.findViewById(R.id.item_advert_location_tv);
    }

    @Override
    public void bindData(AdapterItem<AdvertLocationItem, Void> item, int position)
    {
        AdvertLocationItem advert = item.getData();
        titleView.setText(advert.getTitle());
        ImageLoaderUtil.displayAdvertCover(HttpService.toFullUrl(advert.getCoverUrl()), advert, coverView);
    }
}
