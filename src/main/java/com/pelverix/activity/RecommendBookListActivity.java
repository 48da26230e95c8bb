package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;

import com.pelverix.model.Rank;

/**
 * 编辑推荐: the book list of the recommend rank (books in the most book lists first).
 */
public class RecommendBookListActivity extends BookListActivity
{
    public static Intent createIntent(Context context)
    {
        Rank rank = new Rank();
        rank.setID("recommend");
        rank.setRankName("编辑推荐");
        return BookListActivity.createIntent(context, rank).setClass(context, RecommendBookListActivity.class);
    }
}
