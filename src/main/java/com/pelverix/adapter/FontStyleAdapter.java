/*
 * Lists FontStyle items in item_font_style rows, bound by FontStyleHolder, with no per-row status
 * (Void).
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.core.sdk.ui.adapter.MyBaseAdapter;
import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.holder.FontStyleHolder;
import com.pelverix.model.FontStyle;

/**
 * 可选的阅读字体
 */
public class FontStyleAdapter extends MyBaseAdapter<FontStyle, Void>
{
    public FontStyleAdapter(Context context)
    {
        super(context);
    }

    @Override
    protected void onInitViewType()
    {
        // FontStyle is the sole registered class, so every row uses this layout.
        addViewType(FontStyle.class, R.layout.item_font_style);
    }

    @Override
    protected void onDestory()
    {
    }

    @Override
    protected BaseViewHolder<FontStyle, Void> onCreateViewHolder(View convertView, Context context)
    {
        // The holder does all the binding from the FontStyle.
        return new FontStyleHolder(convertView, context);
    }
}
