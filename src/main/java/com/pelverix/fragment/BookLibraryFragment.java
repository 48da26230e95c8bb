/*
 * Shows the book library as a two-page pager: a category page and a ranking page. Each page is an
 * inflated list with its own adapter and a retry view that appears when loading fails or returns
 * nothing. On view creation both pages are built and the indicator is bound to the pager. Three
 * background tasks then start: the category load, the top-rank load for the header tiles on the
 * category page, and the ranking-genre load. Task callbacks fill the adapters and toggle the retry
 * views, and clicks on tiles, header entries, retry views and rank rows start other activities or
 * reload. Both adapters are released in onDestroy.
 */
package com.pelverix.fragment;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.activity.BookListActivity;
import com.pelverix.activity.BookListPagerActivityNew;
import com.pelverix.activity.BookSearchActivity;
import com.pelverix.activity.HotTagsActivity;
import com.pelverix.activity.RankListActivity;
import com.pelverix.adapter.BookLibCategoryAdapter;
import com.pelverix.adapter.BookLibRankAdapter;
import com.pelverix.base.SuperFragment;
import com.pelverix.holder.BookLibRankStatus;
import com.pelverix.http.HttpService;
import com.pelverix.model.CategoryNew;
import com.pelverix.model.Rank;
import com.pelverix.model.RankGenre;
import com.pelverix.task.BookLibraryCategoryTask;
import com.pelverix.task.BookLibraryRankGrenreTask;
import com.pelverix.task.GetRankListTask;
import com.pelverix.util.ImageLoaderUtil;
import com.pelverix.util.ShareRefrenceUtil;
import com.pelverix.widget.ViewPagerIndicator;

import java.util.Arrays;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * 书库（分类与榜单）
 */
public class BookLibraryFragment extends SuperFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private View classifyView; // 分类视图
    private View classifyRetryView; // 分类请求失败提示
    private ListView classifyListView; // 分类列表
    private BookLibCategoryAdapter categoryAdapter; // 分类适配器

    private View rankView; // 排行视图
    private View rankRetryView; // 排行请求失败提示
    private ListView rankListView; // 排行列表
    private BookLibRankAdapter rankAdapter; // 排行适配器

    /**
     * Row of rank tiles in the category header. bindRankItem expects its first four children each
     * to be a LinearLayout holding an ImageView at index 0 and a TextView at index 1.
     */
    private LinearLayout topTagLayout;
    private View allCategoryView;
    private View tagView;

    /**
     * Indicator titles in page order: index 0 matches the category page and index 1 the ranking
     * page, the same order LibraryPagerAdapter uses.
     */
    private List<String> tabTitles = Arrays.asList("分类", "榜单");

    @InjectView(R.id.fg_book_library_search)
    View searchView;

    @InjectView(R.id.fg_book_library_indicator)
    ViewPagerIndicator indicator;

    @InjectView(R.id.fg_book_library_viewPager)
    ViewPager viewPager;

    @Override
    protected int getContentView() {
        return R.layout.fg_book_library;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Both page views must exist before the pager adapter is set, because instantiateItem adds
        // these prebuilt views directly.
        initClassifyView();
        initRankView();
        indicator.setTabTitles(tabTitles);
        viewPager.setAdapter(new LibraryPagerAdapter());
        indicator.setViewPager(viewPager, 0);

        // loadCategories shows the progress dialog and also starts the top-rank load. The genre
        // load passes false so that a second dialog is not requested.
        loadCategories();
        loadRankGenres(false);

        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(BookSearchActivity.createIntent(getActivity()));
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null checks are needed because the adapters are only created by the init methods run
        // from onViewCreated.
        if (rankAdapter != null) {
            rankAdapter.destory();
        }
        if (categoryAdapter != null) {
            categoryAdapter.destory();
        }
    }

    // 初始化分类视图
    private void initClassifyView() {
        // Inflated without a parent; LibraryPagerAdapter attaches it to the pager later.
        classifyView = layoutInflater.inflate(R.layout.fg_book_library_classify, null);
        classifyListView = (ListView) classifyView.findViewById(R.id.fg_book_library_rb_classify_list);
        classifyRetryView = classifyView.findViewById(R.id.fg_book_library_rb_classify_retry);
        View headerView = layoutInflater.inflate(R.layout.layout_book_lib_classify_header, null);
        topTagLayout = (LinearLayout) headerView.findViewById(R.id.layout_book_lib_classify_header_top_tag);
        allCategoryView = headerView.findViewById(R.id.layout_book_lib_classify_header_all);
        tagView = headerView.findViewById(R.id.layout_book_lib_classify_header_tag);
        allCategoryView.setOnClickListener(this);
        tagView.setOnClickListener(this);
        classifyRetryView.setOnClickListener(this);
        // The header, with the rank tiles, the all-categories entry and the tag entry, scrolls
        // with the category list. Clicks on both entries and on the retry view go to onClick.
        classifyListView.addHeaderView(headerView);
        categoryAdapter = new BookLibCategoryAdapter(getActivity());
        classifyListView.setAdapter(categoryAdapter);
    }

    // 初始化榜单视图
    private void initRankView() {
        rankView = layoutInflater.inflate(R.layout.fg_book_library_rank, null);
        rankListView = (ListView) rankView.findViewById(R.id.fg_book_library_rb_rank_list);
        rankRetryView = rankView.findViewById(R.id.fg_book_library_rb_rank_retry);
        rankRetryView.setOnClickListener(this);
        // Row clicks reach onItemClick, which acts only when the clicked list uses
        // BookLibRankAdapter.
        rankListView.setOnItemClickListener(this);
        rankAdapter = new BookLibRankAdapter(getActivity());
        rankListView.setAdapter(rankAdapter);
    }

    // 加载排行榜数据
    private void loadRankTop() {
        new GetRankListTask(getActivity()) {
            @Override
            protected void onSuccess(Object obj) throws Exception {
                bindRankList((List<Rank>) obj);
            }

            protected void bindRankList(List<Rank> ranks) throws Exception {
                // A null or empty result hides the whole tile row instead of showing just the more
                // tile.
                if (ranks == null || ranks.size() == 0) {
                    topTagLayout.setVisibility(View.GONE);
                    return;
                } else {
                    topTagLayout.setVisibility(View.VISIBLE);
                }
                //最多展示4个
                for (int i = 0; i < 4; i++) {
                    // Four tiles: slots 0 to 2 take the first three ranks and slot 3 is always a
                    // synthetic more entry. With two ranks, slots 0 and 1 are bound, slot 2 is set
                    // INVISIBLE so the row keeps its spacing, and slot 3 shows more.
                    if (i == 3) {
                        Rank r = new Rank();
                        // The "more" ID and "-1" image URL are the markers bindRankItem checks to
                        // switch pages and to use the local icon.
                        r.setID("more");
                        r.setRankName("更多");
                        r.setImageUrl("-1");
                        bindRankItem(i, r);
                        continue;
                    }
                    if (i >= ranks.size()) {
                        topTagLayout.getChildAt(i).setVisibility(View.INVISIBLE);
                        continue;
                    }
                    Rank r = ranks.get(i);
                    bindRankItem(i, r);
                }
            }

        }.execute();
    }

    /**
     * Binds one tile by setting its label, click action and image. Clicking the more tile switches
     * the pager to page 1, the ranking list; any other tile opens the book list for that rank. A
     * null rank leaves the tile untouched.
     */
    private void bindRankItem(int i, final Rank rank) {
        if (rank == null) return;
        LinearLayout ll = (LinearLayout) topTagLayout.getChildAt(i);
        ImageView iv = (ImageView) ll.getChildAt(0);
        TextView tv = (TextView) ll.getChildAt(1);
        tv.setText(rank.getRankName());
        ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ("more".equalsIgnoreCase(rank.getID())) {
                    viewPager.setCurrentItem(1);
                } else {
                    startActivity(BookListActivity.createIntent(getActivity(), rank));
                }
            }
        });
        // The local more icon is used for the synthetic tile or any rank whose image URL is "-1".
        // Otherwise the URL is built through HttpService and handed to the image loader.
        if ("more".equals(rank.getID()) || "-1".equals(rank.getImageUrl())) {
            iv.setImageResource(R.drawable.ic_rank_more);
        } else {
            String coverUrl = HttpService.buildImageUrl(rank.getImageUrl());
            ImageLoaderUtil.displayRankCover(coverUrl, rank, iv);
        }
    }
    // 加载分类数据

    private void loadCategories() {
        // The dialog opened here is closed in the category task's onFinally.
        showProgressDialog("");
        // The rank tiles sit in the category page header, so they reload whenever categories do,
        // including after a retry.
        loadRankTop();
        new BookLibraryCategoryTask(getActivity()) {

            @Override
            protected void onSuccess(Object obj) throws Exception {
                bindCategories((List<CategoryNew>) obj);
            }

            protected void bindCategories(List<CategoryNew> categories) throws Exception {
                super.onSuccess(categories);
                // A null or empty list is handled like a failure and shows the retry view.
                if (categories == null || categories.size() == 0) {
                    classifyRetryView.setVisibility(View.VISIBLE);
                    return;
                }
                classifyRetryView.setVisibility(View.GONE);
                for (CategoryNew category : categories) {
                    // Items are appended to whatever the adapter already holds.
                    categoryAdapter.addItem(category, null);
                }
                categoryAdapter.notifyDataSetChanged();
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                classifyRetryView.setVisibility(View.VISIBLE);
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                BookLibraryFragment.this.closeProgressDialog();
            }
        }.execute();

    }

    /**
     * Serves the two prebuilt page views. Position 0 gets the category view and any other position
     * gets the ranking view.
     */
    private class LibraryPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so an identity comparison
            // matches a key to its view.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            if (position == 0) {
                container.addView(classifyView);
                return classifyView;
            } else {
                container.addView(rankView);
                return rankView;
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            super.destroyItem(container, position, object);
        }
    }

    /**
     * Loads ranking genres into the ranking list. Only the retry path passes true, which shows the
     * progress dialog here and closes it in onFinally. The first load passes false because
     * loadCategories already shows a dialog.
     */
    private void loadRankGenres(final boolean isBlockUI) {
        if (isBlockUI) {
            showProgressDialog("");
        }
        new BookLibraryRankGrenreTask(getActivity()) {

            @Override
            protected void onSuccess(Object obj) throws Exception {
                bindRankGenres((List<RankGenre>) obj);
            }

            protected void bindRankGenres(List<RankGenre> rankGenres) throws Exception {
                super.onSuccess(rankGenres);
                // A null or empty genre list shows the retry view and adds nothing.
                if (rankGenres == null || rankGenres.size() == 0) {
                    rankRetryView.setVisibility(View.VISIBLE);
                    return;
                }
                rankRetryView.setVisibility(View.GONE);
                // Genres are reordered before flattening, so group order in the list follows
                // sortGenres.
                rankGenres = sortGenres(rankGenres);
                for (RankGenre rankGenre : rankGenres) {
                    List<Rank> ranks = rankGenre.getRanklist();
                    if (ranks == null || ranks.size() == 0) continue;
                    String genreName = rankGenre.getTypename();

                    // Each genre becomes a run of rows, and only the first row carries the group
                    // name and the first-in-group flag. A genre with three ranks gives rows
                    // flagged true, false, false. Genres with no ranks add no rows.
                    for (int i = 0; i < ranks.size(); i++) {
                        BookLibRankStatus status = new BookLibRankStatus();
                        if (i == 0) {
                            status.setFirstInGroup(true);
                            status.setGroupName(genreName);
                        } else {
                            status.setFirstInGroup(false);
                        }
                        rankAdapter.addItem(ranks.get(i), status);
                    }
                }
                rankAdapter.notifyDataSetChanged();
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                if (isBlockUI) {
                    closeProgressDialog();
                }
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                rankRetryView.setVisibility(View.VISIBLE);
            }
        }.execute();
    }

    /**
     * Reorders the genre list in place and returns the same list. Lists that are null or have one
     * entry are returned unchanged. Genres with IDs 1, 3, 4 and 2 are moved in that order toward
     * indexes 0 to 3. The genre matching the stored hobby is then moved to index 1.
     */
    private List<RankGenre> sortGenres(List<RankGenre> rankGenres) {
        if (rankGenres != null && rankGenres.size() > 1) {
            // IDS 1,3,4,2
            RankGenre r1 = null;
            RankGenre r2 = null;
            RankGenre r3 = null;
            RankGenre r4 = null;

            for (RankGenre rgInList : rankGenres) {
                String id = rgInList.getID();

                if ("1".equals(id)) {
                    r1 = rgInList;
                } else if ("3".equals(id)) {
                    r2 = rgInList;
                } else if ("4".equals(id)) {
                    r3 = rgInList;
                } else if ("2".equals(id)) {
                    r4 = rgInList;
                }
            }
            // Example: IDs [2,1,4,3] become [1,2,4,3] after moving 1, then [1,3,2,4] after moving
            // 3, then [1,3,4,2] after moving 4, and stay [1,3,4,2] after moving 2.
            if (r1 != null) {
                rankGenres.remove(r1);
                rankGenres.add(0, r1);
            }

            if (r2 != null) {
                if (rankGenres.size() > 1) {
                    rankGenres.remove(r2);
                    rankGenres.add(1, r2);
                } else {
                    rankGenres.add(rankGenres.size(), r2);
                }
            }

            if (r3 != null) {
                if (rankGenres.size() > 2) {
                    rankGenres.remove(r3);
                    rankGenres.add(2, r3);
                } else {
                    rankGenres.add(rankGenres.size(), r3);
                }
            }

            if (r4 != null) {
                if (rankGenres.size() > 3) {
                    rankGenres.remove(r4);
                    rankGenres.add(3, r4);
                } else {
                    rankGenres.add(rankGenres.size(), r4);
                }
            }

            // 获取用户爱好类型
            int hobby = ShareRefrenceUtil.getHobbyId();
            // The first genre whose hobby ID matches the stored one moves to index 1. From 1,3,4,2
            // with a match on ID 4, the result is 1,4,3,2.
            RankGenre needAddRg = null;
            for (RankGenre rg : rankGenres) {
                if (rg.getHobbyIdByTypename() == hobby) {
                    needAddRg = rg;
                    break;
                }
            }
            if (needAddRg != null) {
                rankGenres.remove(needAddRg);
                rankGenres.add(1, needAddRg);
            }
        }
        return rankGenres;
    }

    @Override
    public void onClick(View v) {
        // The all-categories entry opens the category book list with a synthetic category whose ID
        // is "-1".
        if (v == allCategoryView) {
            CategoryNew categoryNew = new CategoryNew();
            categoryNew.setCategoryID("-1");
            categoryNew.setCategoryName("全部分类");
            startActivity(BookListPagerActivityNew.createCategoryIntent(getActivity(), categoryNew, true));
        } else if (v == tagView) {
            startActivity(HotTagsActivity.createHotTagsIntent(getActivity()));
        } else if (v == rankRetryView) {
            // Each retry hides its view first; the load callbacks show it again if the result is
            // empty or the load fails.
            rankRetryView.setVisibility(View.GONE);
            // Passes true so the retry shows a dialog, which the first genre load did not.
            loadRankGenres(true);
        } else if (v == classifyRetryView) {
            classifyRetryView.setVisibility(View.GONE);
            // This also reloads the rank tiles, since loadCategories starts the top-rank load.
            loadCategories();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Adapter adapter = parent.getAdapter();
        if (adapter instanceof BookLibRankAdapter) {
            // No header is added to the ranking list, so the click position indexes the adapter
            // directly.
            Rank r = rankAdapter.getItem(position).getData();
            if (r == null) return;
            // Ranks of type "1" open a book list for the rank; any other type opens a rank list by
            // ID and name.
            if ("1".equals(r.getType())) {
                startActivity(BookListActivity.createIntent(getActivity(), r));
            } else {
                startActivity(RankListActivity.createRankListIntent(getActivity(), r.getID(), r.getRankName()));
            }
        }
    }

}
