/*
 * Binds Rank items to home_item_lib_rank rows with an inline holder. The Rank supplies the name
 * and cover, and BookLibRankStatus tells each row whether it opens a group and which group name to
 * show.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.sdk.ui.adapter.AdapterItem;
import com.core.sdk.ui.adapter.MyBaseAdapter;
import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.holder.BookLibRankStatus;
import com.pelverix.http.HttpService;
import com.pelverix.model.Rank;
import com.pelverix.util.ImageLoaderUtil;

/**
 * 书库榜单页: 每行一个榜单, 一类排行的第一行上方显示该类的名称
 */
public class BookLibRankAdapter extends MyBaseAdapter<Rank, BookLibRankStatus> {

    public BookLibRankAdapter(Context context) {
        super(context);
    }

    @Override
    protected void onInitViewType() {
        addViewType(Rank.class, R.layout.home_item_lib_rank);
    }

    @Override
    protected void onDestory() {
    }

    @Override
    protected BaseViewHolder<Rank, BookLibRankStatus> onCreateViewHolder(View convertView, Context context) {
        return new BaseViewHolder<Rank, BookLibRankStatus>(convertView, context) {
            // The three views are looked up once, when the holder is built, and are reused on
            // every bindData call.
            final TextView groupView = (TextView) convertView.findViewById(R.id.home_item_lib_rank_group);
            final ImageView iconView = (ImageView) convertView.findViewById(R.id.home_item_lib_rank_iv);
            final TextView nameView = (TextView) convertView.findViewById(R.id.home_item_lib_rank_name);

            @Override
            public void bindData(AdapterItem<Rank, BookLibRankStatus> item, int position) {
                Rank rank = item.getData();
                BookLibRankStatus status = item.getState();
                // Both visibility states are set, so a holder bound again for a row in the middle
                // of a group hides a header it showed earlier.
                groupView.setVisibility(status.isFirstInGroup() ? View.VISIBLE : View.GONE);
                // The group name is written even while the header is hidden, which keeps the text
                // current for this row's state.
                groupView.setText(status.getGroupName());
                nameView.setText(rank.getRankName());
                // The rank's image path goes through HttpService.buildImageUrl before loading, and
                // the Rank itself is passed to the loader as well.
                ImageLoaderUtil.displayRankCover(HttpService.buildImageUrl(rank.getImageUrl()), rank, iconView);
            }
        };
    }
}
