/*
 * Shows one message-center entry. The cover address from the AdvertLocationItem goes through
 * HttpService.getImageUrl before ImageLoaderUtil loads it, and the title is written as given.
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

/**
 * 消息中心的一条消息: 封面和标题
 */
public class MessageCenterListHolder extends BaseViewHolder<AdvertLocationItem, Void> {

    private final ImageView coverView;
    private final TextView titleView;

    public MessageCenterListHolder(View convertView, Context context) {
        super(convertView, context);
        coverView = (ImageView) convertView.findViewById(R.id.item_msg_center_list_iv);
        titleView = (TextView) convertView.findViewById(R.id.item_msg_center_list_title);
    }

    @Override
    public void bindData(AdapterItem<AdvertLocationItem, Void> item, int position) {
        AdvertLocationItem message = item.getData();
        // The cover address is passed to HttpService.getImageUrl rather than used as is, and the
        // message itself goes along with the URL.
        ImageLoaderUtil.displayAdvertCover(HttpService.getImageUrl(message.getCoverUrl()), message, coverView);
        titleView.setText(message.getTitle());
    }
}
