/*
 * Fills one row of the grant list from a Grant: the granter's nickname, the grant time to the
 * minute, the gold amount and an avatar. The constructor looks up the four child views once, and
 * bindData rewrites every one of them on each call, so a recycled row never keeps values from an
 * earlier grant.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.sdk.ui.adapter.AdapterItem;
import com.core.sdk.ui.holder.BaseViewHolder;
import com.core.sdk.utils.DateUtil;
import com.core.sdk.utils.StringUtil;
import com.pelverix.R;
import com.pelverix.http.HttpService;
import com.pelverix.model.Grant;
import com.pelverix.util.ImageLoaderUtil;

/**
 * A grant row (item_special_book_granted_list or ..._list2): who granted, when, how much gold.
 */
public class SpecialBookGrantedHolder extends BaseViewHolder<Grant, Void> {

    private final ImageView iconView;
    private final TextView nameView;
    private final TextView dateView;
    private final TextView goldView;

    public SpecialBookGrantedHolder(View convertView, Context context) {
        super(convertView, context);
        iconView = (ImageView) convertView.findViewById(R.id.item_special_book_granted_iv);
        nameView = (TextView) convertView.findViewById(R.id.item_special_book_granted_title);
        dateView = (TextView) convertView.findViewById(R.id.item_special_book_granted_desc);
        goldView = (TextView) convertView.findViewById(R.id.item_special_book_granted_gold);
    }

    @Override
    public void bindData(AdapterItem<Grant, Void> item, int position) {
        Grant grant = item.getData();
        nameView.setText(grant.getNickName());
        dateView.setText(DateUtil.formatDate(grant.getGrantTime(), "yyyy-MM-dd HH:mm"));
        goldView.setText(grant.getGoldNum() + "金币");
        // An avatar path is turned into a full address by HttpService.buildImageUrl and loaded.
        // With a null or empty path the default drawable is set instead, which also clears any
        // avatar left from the row's previous use.
        if (StringUtil.isNotEmpty(grant.getUserIconURL())) {
            ImageLoaderUtil.displayOtherUserAvatar(HttpService.buildImageUrl(grant.getUserIconURL()), iconView);
        } else {
            iconView.setImageResource(R.drawable.ic_user_default);
        }
    }
}
