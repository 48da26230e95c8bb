/*
 * Binds a reply to a comment or a seek-book post. bindData copies the name, avatar URL, replied-to
 * nickname, content and time out of a BookCommentReply or a SeekBookReply and then formats them
 * the same way for both. It also keeps the bound item, so a click on the reply control can be
 * passed on through notifyStateChanged.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.sdk.ui.adapter.AdapterEntity;
import com.core.sdk.ui.adapter.AdapterItem;
import com.core.sdk.ui.holder.BaseViewHolder;
import com.core.sdk.utils.StringUtil;
import com.pelverix.R;
import com.pelverix.model.BookCommentReply;
import com.pelverix.model.SeekBookReply;
import com.pelverix.util.ImageLoaderUtil;
import com.pelverix.util.SpannableStringUtil;

/**
 * A reply row (item_book_club_reply) of a comment or a seek-book post. Its "回复" control tells
 * the row's listener (reply on that floor).
 */
public class BookClubReplyHolder extends BaseViewHolder<AdapterEntity, Void> implements View.OnClickListener {

    private final ImageView iconView;
    private final TextView nameView;
    private final TextView contentView;
    private final TextView dateView;
    /**
     * Set on each bind and read by onClick, so onClick relies on bindData having run first.
     */
    private AdapterItem<AdapterEntity, Void> item;

    public BookClubReplyHolder(View convertView, Context context) {
        super(convertView, context);
        iconView = (ImageView) convertView.findViewById(R.id.item_bcr_icon);
        nameView = (TextView) convertView.findViewById(R.id.item_bcr_name);
        contentView = (TextView) convertView.findViewById(R.id.item_bcr_content);
        dateView = (TextView) convertView.findViewById(R.id.item_bcr_date);
        // The listener is attached once; which reply it reports depends on the item field, which
        // is replaced on every bind.
        convertView.findViewById(R.id.item_bcr_reply).setOnClickListener(this);
    }

    @Override
    public void bindData(AdapterItem<AdapterEntity, Void> item, int position) {
        this.item = item;
        String icon, replyNick, content;
        long time;
        // Any data that is not a BookCommentReply is cast to SeekBookReply.
        if (item.getData() instanceof BookCommentReply) {
            BookCommentReply reply = (BookCommentReply) item.getData();
            nameView.setText(reply.getNickName());
            icon = reply.getUserIconURL();
            replyNick = reply.getReplyNickName();
            content = reply.getContent();
            time = reply.getAddTime();
        } else {
            SeekBookReply reply = (SeekBookReply) item.getData();
            nameView.setText(reply.getNickName());
            icon = reply.getUserIconURL();
            replyNick = reply.getReplyNickName();
            content = reply.getContent();
            time = reply.getAddTime();
        }
        // With no replied-to nickname only the content shows; otherwise nickname A and content
        // "ok" show as "回复 A：ok".
        contentView.setText(StringUtil.isEmpty(replyNick) ? content : "回复 " + replyNick + "：" + content);
        SpannableStringUtil.setDateText(time, dateView);
        // Without an icon URL the default avatar is set directly.
        if (StringUtil.isNotEmpty(icon)) {
            ImageLoaderUtil.displayImage(icon, icon, iconView, R.drawable.ic_user_default);
        } else {
            iconView.setImageResource(R.drawable.ic_user_default);
        }
    }

    @Override
    public void onClick(View v) {
        // Hands the clicked view to the item's state notification, so the row's listener decides
        // what the reply tap does.
        item.notifyStateChanged(v);
    }
}
