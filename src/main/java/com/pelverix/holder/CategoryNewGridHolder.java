/*
 * Builds a library category grid cell by handing this layout's cover, name and count view ids to
 * BookLibCategoryHolder, which does all the binding.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.View;

import com.pelverix.R;

/**
 * 书库分类格: 封面, 名称, 书籍数; 点击打开该分类的书籍列表
 */
public class CategoryNewGridHolder extends BookLibCategoryHolder {

    public CategoryNewGridHolder(View convertView, Context context) {
        super(convertView, context, R.id.item_fg_book_lib_classify_grid_iv, R.id.item_fg_book_lib_classify_grid_name,
                R.id.item_fg_book_lib_classify_grid_count);
    }
}
