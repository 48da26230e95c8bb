/*
 * Shows one font choice. The FontStyle's name and a sample phrase are drawn in that font's own
 * typeface, so the row previews the font.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.core.sdk.ui.adapter.AdapterItem;
import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.model.FontStyle;

/**
 * 字体的一行: 名称用该字体显示
 */
public class FontStyleHolder extends BaseViewHolder<FontStyle, Void>
{
    private final TextView nameView;

    public FontStyleHolder(View convertView, Context context)
    {
        super(convertView, context);
        nameView = (TextView) convertView.findViewById(R.id.item_font_style_name_tv);
    }

    @Override
    public void bindData(AdapterItem<FontStyle, Void> item, int position)
    {
        // A font named "Serif" shows as "Serif  阅读字体示例", with two spaces before the sample.
        nameView.setText(item.getData().getName() + "  阅读字体示例");
        // The typeface is reset on every bind, so a reused row does not keep the previous font.
        nameView.setTypeface(item.getData().getTypeface());
    }
}
