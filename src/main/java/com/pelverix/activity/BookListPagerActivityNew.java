package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;

import com.pelverix.model.Category;
import com.pelverix.model.CategoryNew;

/**
 * 书库的分类入口: the category pager for a library category, or for all categories (isAll).
 */
public class BookListPagerActivityNew extends BookListPagerActivity
{
    public static Intent createCategoryIntent(Context context, CategoryNew category, boolean isAll)
    {
        Intent intent = new Intent(context, BookListPagerActivityNew.class);
        putIntentData(intent, new Category(Integer.parseInt(category.getCategoryID()), category.getCategoryName()));
        intent.putExtra("isAll", isAll);
        return intent;
    }
}
