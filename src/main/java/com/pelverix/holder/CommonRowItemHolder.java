/*
 * Shows one text row whose "current" marker and arrow are toggled by the UserCenterItemLine's own
 * flags.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.core.sdk.ui.adapter.AdapterItem;
import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.model.UserCenterItemLine;

/**
 * 一行文字: 选中的标"当前", 可带箭头
 */
public class CommonRowItemHolder extends BaseViewHolder<UserCenterItemLine, Void>
{
    private final TextView textView;
    private final View selectedView;
    private final View arrowView;

    public CommonRowItemHolder(View convertView, Context context)
    {
        super(convertView, context);
        textView = (TextView) convertView.findViewById(R.id.item_common_row_text_tv);
        selectedView = convertView.findViewById(R.id.item_common_row_selected_tv);
        arrowView = convertView.findViewById(R.id.item_common_row_arrow_iv);
    }

    @Override
    public void bindData(AdapterItem<UserCenterItemLine, Void> item, int position)
    {
        UserCenterItemLine line = item.getData();
        textView.setText(line.getText());
        // Both views use GONE rather than INVISIBLE, so a hidden marker or arrow takes no space in
        // the row.
        selectedView.setVisibility(line.isSelected() ? View.VISIBLE : View.GONE);
        // Both visibilities are set on every bind, so a recycled row never keeps a marker or arrow
        // from its previous item.
        arrowView.setVisibility(line.isShowArraw() ? View.VISIBLE : View.GONE);
    }
}
