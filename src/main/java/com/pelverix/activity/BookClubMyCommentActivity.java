/*
 * Shows two swipeable tabs, one page per entry in TITLES. onCreate gives the pager an adapter
 * built from the same titles and one load type per tab, then binds the indicator to the pager with
 * the first tab selected.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.core.sdk.core.ActionBarMenu;
import com.pelverix.R;
import com.pelverix.adapter.FragmentBookClubMyCommentAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.enums.Special_Book_Load_Type;
import com.pelverix.widget.ViewPagerIndicator;

import java.util.Arrays;

import roboguice.inject.InjectView;

/**
 * 我的: two tabs, the user's comments and the user's seek-book posts.
 */
public class BookClubMyCommentActivity extends SupperActivity {

    /**
     * The adapter and the indicator both read this array, so its order decides which tab is which.
     */
    private static final String[] TITLES = {"我的点评", "我的求书"};

    @InjectView(R.id.act_bcmc_indicator)
    ViewPagerIndicator indicator;

    @InjectView(R.id.act_bcmc_pager)
    ViewPager viewPager;

    public static Intent createIntent(Context context) {
        return new Intent(context, BookClubMyCommentActivity.class);
    }

    @Override
    protected int getContentView() {
        return R.layout.act_book_club_my_comment;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        return new ActionBarMenu("我的");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewPager.setAdapter(new FragmentBookClubMyCommentAdapter(getSupportFragmentManager(), this, TITLES,
                new Special_Book_Load_Type[]{Special_Book_Load_Type.create, Special_Book_Load_Type.create}));
        indicator.setTabTitles(Arrays.asList(TITLES));
        // Runs after the adapter is set and selects index 0, the comments tab.
        indicator.setViewPager(viewPager, 0);
    }
}
