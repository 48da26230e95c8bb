/*
 * Shows one book-list row from a Special: its name, its decoded intro, its book count and its
 * cover. The four views are found once in the constructor, and bindData sets all of them each
 * time, so a reused row shows only the current list.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.sdk.ui.adapter.AdapterItem;
import com.core.sdk.ui.holder.BaseViewHolder;
import com.core.sdk.utils.StringUtil;
import com.pelverix.R;
import com.pelverix.model.Special;
import com.pelverix.util.ImageLoaderUtil;

/**
 * A book list row (item_book_special_list): cover, name, intro and the number of books.
 */
public class SpecialListHolder extends BaseViewHolder<Special, Void> {

    private final ImageView coverView;
    private final TextView titleView;
    private final TextView descView;
    private final TextView countView;

    public SpecialListHolder(View convertView, Context context) {
        super(convertView, context);
        coverView = (ImageView) convertView.findViewById(R.id.item_book_special_list_iv);
        titleView = (TextView) convertView.findViewById(R.id.item_book_special_list_title);
        descView = (TextView) convertView.findViewById(R.id.item_book_special_list_desc);
        countView = (TextView) convertView.findViewById(R.id.item_book_special_list_count);
    }

    @Override
    public void bindData(AdapterItem<Special, Void> item, int position) {
        Special special = item.getData();
        titleView.setText(special.getSeriesName());
        // The stored intro is passed through StringUtil.decode before it is shown.
        descView.setText(StringUtil.decode(special.getSeriesDesc()));
        countView.setText(special.getBookCount() + "本");
        // The cover address comes from getGenericImageURL(1), and the Special itself is handed to
        // the loader along with the target view.
        ImageLoaderUtil.displaySpecialCover(special.getGenericImageURL(1), special, coverView);
    }
}
