/*
 * Shows one category's books as a pager of five sort tabs, with a ViewPagerIndicator bound to the
 * pager. The Category is read back with getIntentData, and an optional "isAll" boolean extra
 * changes only the third tab title. Each page is a new BookListFragment whose arguments carry the
 * category, the isAll flag and its tab position as the search type.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.core.sdk.core.ActionBarMenu;
import com.pelverix.R;
import com.pelverix.base.SupperActivity;
import com.pelverix.fragment.BookListFragment;
import com.pelverix.model.Category;
import com.pelverix.widget.ViewPagerIndicator;

import java.util.Arrays;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * 分类书籍: one BookListFragment per sort (免费, 最新, 精品 or for all categories 付费, 评分, 推荐).
 */
public class BookListPagerActivity extends SupperActivity
{
    @InjectView(R.id.act_book_list_pager_indicator)
    ViewPagerIndicator indicator;
    @InjectView(R.id.act_book_list_pager_vp)
    ViewPager viewPager;

    public static Intent createIntent(Context context, Category category)
    {
        Intent intent = new Intent(context, BookListPagerActivity.class);
        putIntentData(intent, category);
        return intent;
    }

    @Override
    protected int getContentView()
    {
        return R.layout.act_book_list_pager;
    }

    @Override
    protected ActionBarMenu onActionBarCreate()
    {
        return new ActionBarMenu(((Category) getIntentData()).getName());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // createIntent never adds this extra, so it is false here. Only callers that put it in get
        // the all-categories titles.
        final boolean isAll = getIntent().getBooleanExtra("isAll", false);
        // the position is BookListFragment's "search_type"
        final List<String> titles = Arrays.asList("免费", "最新", isAll ? "付费" : "精品", "评分", "推荐");
        indicator.setTabTitles(titles);
        // FragmentPagerAdapter calls getItem only when the manager holds no fragment for a
        // position, so each page's arguments are built once and then kept.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager())
        {
            @Override
            public int getCount()
            {
                return titles.size();
            }

            @Override
            public Fragment getItem(int position)
            {
                Bundle args = new Bundle();
                args.putSerializable("data", (Category) getIntentData());
                args.putBoolean("isAll", isAll);
                // The position doubles as the sort. For example, the third tab (position 2) asks
                // for the paid list when isAll is set and the premium list otherwise.
                args.putInt("search_type", position);
                BookListFragment fragment = new BookListFragment();
                fragment.setArguments(args);
                return fragment;
            }
        });
        // The pager starts on the first tab, 免费.
        indicator.setViewPager(viewPager, 0);
    }
}
