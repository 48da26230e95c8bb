/*
 * Binds a library category row and opens its book list on tap. The constructor makes the holder
 * the click listener of the whole row once, and bindData stores the current CategoryNew in a
 * field. A tap therefore opens whichever category was bound last to this reused row.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.sdk.ui.adapter.AdapterItem;
import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.activity.BookListPagerActivityNew;
import com.pelverix.model.CategoryNew;
import com.pelverix.util.ImageLoaderUtil;

/**
 * 书库分类行: 图标, 名称, 书籍数; 点击打开该分类的书籍列表
 */
public class BookLibCategoryHolder extends BaseViewHolder<CategoryNew, Void> implements View.OnClickListener {

    private final ImageView iconView;
    private final TextView titleView;
    private final TextView countView;
    /**
     * Replaced on every bind and read by onClick.
     */
    private CategoryNew category;

    public BookLibCategoryHolder(View convertView, Context context) {
        this(convertView, context, R.id.item_fg_book_library_classify_list_iv, R.id.item_fg_book_library_classify_list_title,
                R.id.item_fg_book_library_classify_list_count);
    }

    /** The same row with other view ids (the grid cell of CategoryNewGridHolder). */
    protected BookLibCategoryHolder(View convertView, Context context, int iconId, int titleId, int countId) {
        super(convertView, context);
        iconView = (ImageView) convertView.findViewById(iconId);
        titleView = (TextView) convertView.findViewById(titleId);
        countView = (TextView) convertView.findViewById(countId);
        // Registered once per row view, not once per bind.
        convertView.setOnClickListener(this);
    }

    @Override
    public void bindData(AdapterItem<CategoryNew, Void> item, int position) {
        category = item.getData();
        titleView.setText(category.getCategoryName());
        // A count of 120 shows as "120本" (books).
        countView.setText(category.getBookCount() + "本");
        // The second argument is "category_" plus the category id, e.g. "category_7" for id 7.
        ImageLoaderUtil.displayImage(category.getImageUrl(), "category_" + category.getCategoryID(), iconView, 0);
    }

    @Override
    public void onClick(View v) {
        // Uses the category stored by the latest bindData.
        context.startActivity(BookListPagerActivityNew.createCategoryIntent(context, category, false));
    }
}
