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
 * 书库分类格: 封面, 名称, 书籍数; 点击打开该分类的书籍列表
 */
public class CategoryNewGridHolder extends BaseViewHolder<CategoryNew, Void> implements View.OnClickListener {

    private final ImageView coverView;
    private final TextView nameView;
    private final TextView countView;
    private CategoryNew category;

    public CategoryNewGridHolder(View convertView, Context context) {
        super(convertView, context);
        coverView = (ImageView) convertView.findViewById(R.id.item_fg_book_lib_classify_grid_iv);
        nameView = (TextView) convertView.findViewById(R.id.item_fg_book_lib_classify_grid_name);
        countView = (TextView) convertView.findViewById(R.id.item_fg_book_lib_classify_grid_count);
        convertView.setOnClickListener(this);
    }

    @Override
    public void bindData(AdapterItem<CategoryNew, Void> item, int position) {
        category = item.getData();
        nameView.setText(category.getCategoryName());
        countView.setText(category.getBookCount() + "本");
        ImageLoaderUtil.displayImage(category.getImageUrl(), "category_" + category.getCategoryID(), coverView, 0);
    }

    @Override
    public void onClick(View v) {
        context.startActivity(BookListPagerActivityNew.createCategoryIntent(context, category, false));
    }
}
