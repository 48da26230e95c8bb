/*
 * Two-tab screen chosen by a RadioGroup. The category tab shows a category grid, an advert grid
 * and a short rank grid; the special tab shows a pull-to-refresh rank list. switchTab shows the
 * chosen layout and starts loads when its adapter is empty or a refresh is forced. onViewCreated
 * and the retry view force a refresh; plain tab changes do not. Each load runs an async task whose
 * onSuccess fills an adapter. All four item views report to onItemClick, which tells them apart by
 * parent, and advert taps go to AdvertFragment.openAdvert.
 */
package com.pelverix.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.ui.gridview.ScrollbarGridView;
import com.core.sdk.ui.listview.PullToRefreshListView;
import com.core.sdk.utils.ScreenUtil;
import com.pelverix.R;
import com.pelverix.activity.BookListActivity;
import com.pelverix.activity.BookListPagerActivity;
import com.pelverix.activity.BookSearchActivity;
import com.pelverix.adapter.AdvertLocationItemAdapter;
import com.pelverix.adapter.CategoryListAdapter;
import com.pelverix.adapter.RankListAdapter;
import com.pelverix.base.SuperFragment;
import com.pelverix.common.Orientation;
import com.pelverix.holder.CategoryStatus;
import com.pelverix.model.AdvertLocation;
import com.pelverix.model.AdvertLocationItem;
import com.pelverix.model.Category;
import com.pelverix.model.Rank;
import com.pelverix.task.AdvertLocationLoadTask;
import com.pelverix.task.CategoryLoadTask;
import com.pelverix.task.GetRankListTask;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

public class BookCategorySpecialFragment extends SuperFragment implements View.OnClickListener, AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener, PullToRefreshListView.OnRefreshListener
{
    @InjectView(R.id.fg_category_child_list_sgv)
    ScrollbarGridView categoryGrid;
    @InjectView(R.id.fg_category_child_list_advert_sgv)
    ScrollbarGridView advertGrid;
    /**
     * Not injected; created in onViewCreated, so it is null before the view exists.
     */
    AdvertLocationItemAdapter advertAdapter;
    @InjectView(R.id.fg_category_special_septor_line)
    View advertDivider;
    @InjectView(R.id.fg_book_list_all_retry)
    View retryView;
    @InjectView(R.id.fg_category_special_rb_group)
    RadioGroup tabGroup;
    @InjectView(R.id.fg_category_special_layout_category)
    View categoryLayout;
    @InjectView(R.id.fg_category_special_layout_special)
    View specialLayout;
    @InjectView(R.id.fg_category_special_lv_rank)
    PullToRefreshListView rankListView;
    @InjectView(R.id.fg_category_child_list_tag_sgv)
    ScrollbarGridView rankGrid;

    /**
     * These three adapters are created in onViewCreated and released in onDestroyView; other
     * callbacks assume that window.
     */
    CategoryListAdapter categoryAdapter = null;
    RankListAdapter horizontalRankAdapter = null;
    RankListAdapter verticalRankAdapter = null;

    @Override
    protected int getContentView()
    {
        return R.layout.fg_category_special_new;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        categoryAdapter = new CategoryListAdapter(getActivity());
        categoryGrid.setAdapter(categoryAdapter);
        categoryGrid.setOnItemClickListener(this);

        retryView.setOnClickListener(this);

        advertAdapter = new AdvertLocationItemAdapter(getActivity(), 2);
        advertGrid.setAdapter(advertAdapter);
        advertGrid.setOnItemClickListener(this);

        // The horizontal adapter feeds the special tab's list. The vertical one feeds the category
        // tab's rank grid and registers its own item layout for Rank.
        horizontalRankAdapter = new RankListAdapter(getActivity(), Orientation.horizontal);
        rankListView.setAdapter(horizontalRankAdapter);
        rankListView.setOnItemClickListener(this);
        rankListView.setOnRefreshListener(this);

        tabGroup.setOnCheckedChangeListener(this);

        verticalRankAdapter = new RankListAdapter(getActivity(), Orientation.vertical);
        verticalRankAdapter.addViewType(Rank.class, R.layout.item_rank_list_ver);
        rankGrid.setAdapter(verticalRankAdapter);
        rankGrid.setOnItemClickListener(this);

        // The first display forces a load of whichever tab is checked in the layout.
        switchTab(tabGroup.getCheckedRadioButtonId(), true);
    }

    private void switchTab(int checkId, boolean refresh)
    {
        if (checkId == R.id.fg_category_special_rb_category)
        {
            categoryLayout.setVisibility(View.VISIBLE);
            specialLayout.setVisibility(View.GONE);
            // Only the category count decides. Adverts and vertical ranks reload with the
            // categories, so if they fail while categories succeed, switching tabs will not retry
            // them.
            if (categoryAdapter.getCount() == 0 || refresh)
            {
                loadCategories();
                loadAdverts();
                loadVerticalRanks();
            }
        } else if (checkId == R.id.fg_category_special_rb_special)
        {
            categoryLayout.setVisibility(View.GONE);
            specialLayout.setVisibility(View.VISIBLE);
            // The special tab needs only the horizontal rank list.
            if (horizontalRankAdapter.getCount() == 0 || refresh)
            {
                loadHorizontalRanks();
            }
        }

    }

    @Override
    protected ActionBarMenu onActionBarCreate()
    {
        ActionBarMenu actionBarMenu = new ActionBarMenu("分类&榜单");
        List<ActionBarMenu.ItemView> itemViews = new ArrayList<ActionBarMenu.ItemView>();
        ActionBarMenu.ItemView iv = new ActionBarMenu.ItemView(createSearchIcon());
        iv.setClickable(true);
        itemViews.add(iv);
        actionBarMenu.setItems(itemViews);
        return actionBarMenu;
    }

    private ImageView createSearchIcon()
    {
        ImageView iv = new ImageView(getActivity());
        // The icon is a 40 dp square with 1/20 of its side as padding. If dip2px gives 80 px,
        // integer division gives 4 px on each side.
        int menuHeight = ScreenUtil.dip2px(getActivity(), 40.0F);
        int padding = menuHeight / 20;
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(menuHeight, menuHeight);
        iv.setPadding(padding, padding, padding, padding);
        iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
        iv.setLayoutParams(lp);
        iv.setImageResource(R.drawable.search_blue_42x42);
        return iv;
    }

    @Override
    public void onActionBarClick(View view)
    {
        // The search icon is the only action bar item, so every action bar click opens search.
        startActivity(BookSearchActivity.createIntent(getActivity()));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id)
    {
        if (parent == categoryGrid)
        {
            Category category = categoryAdapter.getItem(position).getData();
            startActivity(BookListPagerActivity.createIntent(getActivity(), category));
        } else if (parent == advertGrid)
        {
            AdvertLocationItem item = advertAdapter
                    .getItem(position).getData();
            AdvertFragment.openAdvert(item, getActivity());
        } else if (parent == rankListView)
        {
            // List positions include header rows; with one header, position 1 maps to adapter item
            // 0.
            Rank rank = horizontalRankAdapter
                    .getItem(position - rankListView.getHeaderViewsCount()).getData();
            startActivity(BookListActivity.createIntent(getActivity(), rank));
        } else if (parent == rankGrid)
        {
            Rank rank = verticalRankAdapter.getItem(position).getData();
            // The "more" entry added by loadVerticalRanks switches tabs instead of opening a list.
            // check() fires onCheckedChanged, which calls switchTab with no forced refresh.
            if ("more".equalsIgnoreCase(rank.getID()))
            {
                tabGroup.check(R.id.fg_category_special_rb_special);
            } else
            {
                startActivity(BookListActivity.createIntent(getActivity(), rank));
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        if (v == retryView)
        {
            // The retry view hides itself, then forces a full reload of the current tab.
            retryView.setVisibility(View.GONE);
            switchTab(tabGroup.getCheckedRadioButtonId(), true);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId)
    {
        // A plain tab change loads only when that tab's adapter is still empty.
        switchTab(checkedId, false);
    }

    @Override
    public void onTopRefresh()
    {
        // A pull from the top reloads only the horizontal ranks; that task's onFinally ends the
        // refresh indicator.
        loadHorizontalRanks();
    }

    @Override
    public boolean onBottomRefresh()
    {
        // The list has no paging, so a pull from the bottom starts no load.
        return false;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // The adapters are released with the views so they do not outlive them.
        categoryAdapter.destory();
        horizontalRankAdapter.destory();
        verticalRankAdapter.destory();
    }

    private void loadCategories()
    {
        // The dialog is closed in onFinally, which runs after both success and failure.
        showProgressDialog("加载中...");
        new CategoryLoadTask(getActivity())
        {
            @Override
            protected void onSuccess(Object t)
                    throws Exception
            {
                // The task hands back an untyped result, which is cast here to the category list.
                applyCategories((List<Category>) t);
            }

            protected void applyCategories(List<Category> categroyList)
                    throws Exception
            {
                // A null or empty result keeps the items already shown. onFinally then decides
                // about the retry view from whatever the adapter holds.
                if (categroyList == null || categroyList.size() == 0
                        || categoryAdapter == null)
                {
                    return;
                }
                categoryAdapter.clearItems();

                for (Category category : categroyList)
                {
                    categoryAdapter.addItem(category, new CategoryStatus());
                }

                // keep an even number of cells in the two-column grid
                if (categroyList.size() % 2 != 0)
                {
                    // The padding cell keeps the count even: seven categories become eight cells.
                    categoryAdapter.addItem(Category.getEmptyCategory(),
                            new CategoryStatus());
                }

                categoryAdapter.notifyDataSetChanged();
            }

            @Override
            protected void onFinally() throws RuntimeException
            {
                if (categoryAdapter != null)
                {
                    // The retry view appears whenever the adapter is empty after a load, whether
                    // the load failed or returned nothing.
                    if (categoryAdapter.getCount() <= 0)
                    {
                        retryView.setVisibility(View.VISIBLE);
                    } else
                    {
                        retryView.setVisibility(View.GONE);
                    }
                }
                BookCategorySpecialFragment.this.closeProgressDialog();
            }

        }

                .execute();
    }

    private void loadAdverts()
    {
        new AdvertLocationLoadTask(getActivity())
        {
            protected void applyAdverts(AdvertLocation advertLocation)
                    throws Exception
            {
                // A null result leaves the grid as it was. A non-null one clears it and then shows
                // or hides both the grid and its divider.
                if (advertLocation != null)
                {
                    advertAdapter.clearItems();
                    List<AdvertLocationItem> adverts = advertLocation
                            .getCategory();
                    if (adverts == null || adverts.size() == 0)
                    {
                        advertGrid.setVisibility(View.GONE);
                        advertDivider.setVisibility(View.GONE);
                    } else
                    {
                        advertGrid.setVisibility(View.VISIBLE);
                        advertDivider.setVisibility(View.VISIBLE);
                        for (AdvertLocationItem advert : adverts)
                        {
                            advertAdapter.addItem(advert, null);
                        }
                        advertAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            protected void onSuccess(AdvertLocation t) throws Exception
            {
                applyAdverts(t);
            }

        }

                .execute();
    }

    private void loadHorizontalRanks()
    {
        new GetRankListTask(getActivity())
        {
            protected void applyHorizontalRanks(List<Rank> ranks) throws Exception
            {
                // An empty result hides the whole list but keeps its old items in the adapter.
                if (ranks == null || ranks.size() == 0)
                {
                    rankListView.setVisibility(View.GONE);
                } else
                {
                    rankListView.setVisibility(View.VISIBLE);
                    horizontalRankAdapter.clearItems();
                    for (Rank rank : ranks)
                    {
                        horizontalRankAdapter.addItem(rank, null);
                    }
                    horizontalRankAdapter.notifyDataSetChanged();
                }
            }

            @Override
            protected void onSuccess(Object t) throws Exception
            {
                applyHorizontalRanks((List<Rank>) t);
            }

            @Override
            protected void onFinally() throws RuntimeException
            {
                // Ends the refresh indicator even when the load was started by switchTab rather
                // than by a pull.
                rankListView.setTopRefreshComplete();
            }
        }

                .execute();
    }

    private void loadVerticalRanks()
    {
        new GetRankListTask(getActivity())
        {
            // At most three ranks plus a "more" entry: five ranks give four cells, and two ranks
            // give three.
            protected void applyVerticalRanks(List<Rank> ranks) throws Exception
            {
                if (ranks == null || ranks.size() == 0)
                {
                    rankGrid.setVisibility(View.GONE);
                } else
                {
                    rankGrid.setVisibility(View.VISIBLE);
                    verticalRankAdapter.clearItems();
                    for (Rank rank : ranks)
                    {
                        verticalRankAdapter.addItem(rank, null);
                        // The count is checked after adding, so the loop stops once the third rank
                        // is in.
                        if (verticalRankAdapter.getCount() >= 3)
                        {
                            break;
                        }
                    }
                    // This entry is recognised in onItemClick by its ID "more" and is added even
                    // when fewer than three ranks exist.
                    Rank moreRank = new Rank();
                    moreRank.setID("more");
                    moreRank.setRankName("更多");
                    moreRank.setImageUrl("-1");
                    verticalRankAdapter.addItem(moreRank, null);
                    verticalRankAdapter.notifyDataSetChanged();
                }
            }


            @Override
            protected void onSuccess(Object t) throws Exception
            {
                applyVerticalRanks((List<Rank>) t);
            }
        }

                .execute();
    }
}
