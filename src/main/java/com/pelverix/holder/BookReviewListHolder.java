/*
 * Binds a book review row and routes its three buttons through one click handler. bindData fills
 * the title, "nickname：content", a collect label from the favourites lookup, and a read label from
 * BookReviewStatus and the running task map. onClick tags the BookReviewInfo with a click type,
 * notifies the item's listener, then resets the type to -1.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.sdk.task.TaskService;
import com.core.sdk.ui.adapter.AdapterItem;
import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.http.HttpService;
import com.pelverix.model.BookReviewInfo;
import com.pelverix.task.MyFavoritesBooksLoadTask;
import com.pelverix.util.ImageLoaderUtil;

/**
 * A review row (item_book_review_list) with three buttons: details (click type 1), collect (2)
 * and read / download (3); a button sets the click type and tells the row's listener.
 */
public class BookReviewListHolder extends BaseViewHolder<BookReviewInfo, BookReviewStatus> implements View.OnClickListener {

    private final ImageView coverView;
    private final TextView titleView;
    private final TextView contentView;
    private final TextView detailView;
    private final TextView collectView;
    private final TextView readView;
    /**
     * Kept from the last bind for onClick.
     */
    private AdapterItem<BookReviewInfo, BookReviewStatus> item;

    public BookReviewListHolder(View convertView, Context context) {
        super(convertView, context);
        coverView = (ImageView) convertView.findViewById(R.id.item_brl_cover);
        titleView = (TextView) convertView.findViewById(R.id.item_brl_title);
        contentView = (TextView) convertView.findViewById(R.id.item_brl_content);
        detailView = (TextView) convertView.findViewById(R.id.item_brl_detail);
        collectView = (TextView) convertView.findViewById(R.id.item_brl_collect);
        readView = (TextView) convertView.findViewById(R.id.item_brl_read);
        detailView.setOnClickListener(this);
        collectView.setOnClickListener(this);
        readView.setOnClickListener(this);
    }

    @Override
    public void bindData(AdapterItem<BookReviewInfo, BookReviewStatus> item, int position) {
        this.item = item;
        BookReviewInfo info = item.getData();
        titleView.setText("《" + info.getBookTitle() + "》");
        contentView.setText(info.getNickName() + "：" + info.getContent());
        // Looks up favourites by book id: "已收藏" (collected) or "收藏" (collect).
        collectView.setText(MyFavoritesBooksLoadTask.isFavorite(info.getBookID()) ? "已收藏" : "收藏");
        // An imported book shows "阅读" (read); otherwise a task for this book id in TaskService's
        // poll map shows "下载中..." (downloading), and with no such task the label is "下载"
        // (download).
        readView.setText(item.getState().isImported() ? "阅读"
                : TaskService.isExistsFromPollTaskMap(info.getBookID()) ? "下载中..." : "下载");
        ImageLoaderUtil.displayBookReviewCover(HttpService.toFullUrl(info.getBookCoverURL()), info, coverView);
    }

    @Override
    public void onClick(View v) {
        BookReviewInfo info = item.getData();
        // The detail button sets 1, collect sets 2, and any other view, the read button, sets 3.
        info.setClickType(v == detailView ? 1 : v == collectView ? 2 : 3);
        // The listener must read the click type during this call, because it is reset to -1 right
        // after, so any later read sees no click.
        item.notifyStateChanged(v);
        info.setClickType(-1);
    }
}
