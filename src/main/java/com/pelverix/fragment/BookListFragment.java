/*
 * Shows a paged, pull-to-refresh list of books for one category, with a header grid of up to six
 * random tags for that category. The category and a numeric search type come from the fragment
 * arguments. onViewCreated maps them to a BookSearchTask search type, then starts the tag load and
 * the first book page. Top refresh reloads page 1 with the cache cleared, bottom refresh asks for
 * the page after the last non-empty one, and a volatile loading flag lets only one book load run
 * at a time. The tag header is removed when no tags are shown, and a retry view appears whenever
 * the list is empty after a load.
 */
package com.pelverix.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import com.core.sdk.core.BaseFragment;
import com.core.sdk.ui.gridview.ScrollbarGridView;
import com.core.sdk.ui.listview.PullToRefreshListView;
import com.pelverix.R;
import com.pelverix.activity.BookDetailsActivity;
import com.pelverix.activity.BookListActivity;
import com.pelverix.adapter.BookListAdapter;
import com.pelverix.adapter.BookTagListAdapter;
import com.pelverix.holder.BookListStatus;
import com.pelverix.model.Book;
import com.pelverix.model.BookTag;
import com.pelverix.model.Category;
import com.pelverix.task.BookSearchTask;
import com.pelverix.task.BookTagListLoadTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import roboguice.inject.InjectView;

/**
 * 书籍列表集合
 */
public class BookListFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, PullToRefreshListView.OnRefreshListener {

    @InjectView(R.id.fg_book_list_all_lv)
    PullToRefreshListView bookListView;

    @InjectView(R.id.fg_book_list_all_retry)
    View retryView;

    ScrollbarGridView tagGridView;
    BookTagListAdapter tagAdapter;

    private Category category;

    BookListAdapter bookAdapter = null;


    /**
     * Set from the "search_type" argument; stays null when no category argument is given.
     */
    private BookSearchTask.BOOK_SEARCH_TYPE searchType = null;

    /**
     * Last page that returned books; onBottomRefresh requests the page after it.
     */
    private int currentPage = 1;

    /**
     * Set while a book load runs and cleared in the task's onFinally, so any loadBooks call made
     * during a load returns at once.
     */
    volatile boolean loading = false;

    View headerView = null;

    @Override
    protected int getContentView() {
        return R.layout.fg_book_list_only;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        currentPage = 1;
		/* 对ListView设置适配器 */
        bookAdapter = new BookListAdapter(getActivity());

        // The tag header is added to the list here, before the adapter is set below.
        initHeader();

        bookListView.setAdapter(bookAdapter);
        bookListView.setOnRefreshListener(this);
        bookListView.setOnItemClickListener(this);
        bookListView.setHeaderDividersEnabled(false);
        retryView.setOnClickListener(this);

        // Expects fragment arguments; if the "data" category is absent, no tags or books are
        // loaded and searchType stays null.
        category = (Category) getArguments().getSerializable("data");
        if (category != null) {
            boolean isAll = getArguments().getBoolean("isAll");
            int searchTypeValue = getArguments().getInt("search_type");

            // Mapping: 0 gives _free, 1 gives _new, 2 gives _paid when "isAll" is set and
            // _realfree otherwise, 3 gives _comments, 4 gives _recommended, and any other value
            // falls back to _free.
            if (searchTypeValue == 0) {
                searchType = BookSearchTask.BOOK_SEARCH_TYPE._free;
            } else if (searchTypeValue == 1) {
                searchType = BookSearchTask.BOOK_SEARCH_TYPE._new;
            } else if (searchTypeValue == 2) {
                if (isAll) {
                    searchType = BookSearchTask.BOOK_SEARCH_TYPE._paid;
                } else {
                    searchType = BookSearchTask.BOOK_SEARCH_TYPE._realfree;
                }
            } else if (searchTypeValue == 3) {
                searchType = BookSearchTask.BOOK_SEARCH_TYPE._comments;
            } else if (searchTypeValue == 4) {
                searchType = BookSearchTask.BOOK_SEARCH_TYPE._recommended;
            } else {
                searchType = BookSearchTask.BOOK_SEARCH_TYPE._free;
            }

            loadTags(String.valueOf(category.getId()));

            // The first load blocks with a dialog and keeps the task cache.
            loadBooks(true, 1, false);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onTopRefresh() {
        // Pull-down reloads page 1 without a dialog and asks the task to clear its cache.
        loadBooks(false, 1, true);
    }

    @Override
    public boolean onBottomRefresh() {
        // Returns true even when the load is skipped because another one is running.
        loadBooks(false, currentPage + 1, false);
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v == retryView) {
            retryView.setVisibility(View.GONE);
            onTopRefresh();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent == tagGridView) {
            BookTag tag = tagAdapter.getItem(position).getData();
            startActivity(BookListActivity.bookTagIntent(getActivity(), tag));
        } else {
            // List positions include the header rows, so their count is subtracted. With one
            // header, position 1 maps to book 0, and a click on the header itself returns here.
            position = position - bookListView.getHeaderViewsCount();
            if (position < 0) return;

            Book book = (Book) bookAdapter.getItem(position).getData();
            startActivity(BookDetailsActivity.newIntent(getActivity(), book));
        }
    }

    /**
     * Starts one BookSearchTask for the given page unless a load is already running. Page 1
     * replaces the adapter contents and later pages append to it. The dialog appears only when
     * blocking is requested and the fragment is visible to the user.
     */
    protected void loadBooks(boolean isBlockUI, int page, boolean isReload) {
        if (loading) return;
        loading = true;
        if (isBlockUI && getUserVisibleHint()) {
            showProgressDialog("加载中...");
        }

        int categoryId = 0;

        if (category != null) {
            categoryId = category.getId();
        }

        BookSearchTask task = new BookSearchTask(getActivity(), categoryId, searchType, page) {

            @Override
            protected void onSuccess(List<Book> books) throws Exception {
                bindBooks(books);
            }

            protected void bindBooks(List<Book> books) throws Exception {
                if (getPage() == 1) {
                    bookAdapter.clearItems();
                }
                if (books == null || books.size() == 0) {
                    bookAdapter.notifyDataSetChanged();
                    return;
                }
                // currentPage advances only on a non-empty page, so after an empty page the next
                // bottom pull asks for that same page again.
                currentPage = getPage();
				/* 给集合中赋值 */
                for (Book book : books) {
                    bookAdapter.addItem(book, new BookListStatus(false, false));
                }
            }

            @Override
            protected void onFinally() throws RuntimeException {
                // Shared cleanup for every outcome: the retry view follows the adapter count, the
                // list is refreshed, the loading flag is cleared, and both refresh indicators end
                // whichever one started the load.
                if (bookAdapter != null) {

                    if (bookAdapter.getCount() <= 0) {
                        retryView.setVisibility(View.VISIBLE);
                    } else {
                        retryView.setVisibility(View.GONE);
                    }

                    bookAdapter.notifyDataSetChanged();
                }
                loading = false;
                closeProgressDialog();
                bookListView.setBottomRefreshComplete();
                bookListView.setTopRefreshComplete();
            }
        };
        // A top refresh passes isReload as true, so the task clears its cache before fetching.
        task.setClearCache(isReload);
        task.execute();
    }

    private void initHeader() {
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_category_header, null);
        tagGridView = (ScrollbarGridView) headerView.findViewById(R.id.layout_category_header_gv);
        tagAdapter = new BookTagListAdapter(getActivity());
        tagGridView.setAdapter(tagAdapter);
        tagGridView.setOnItemClickListener(this);
        bookListView.addHeaderView(headerView);
    }

    /**
     * Returns null for no tags, the list itself for six or fewer, and otherwise six distinct
     * entries chosen at random. Drawn indexes are kept as string keys in a map and repeats are
     * drawn again. The loop ends once six different indexes are taken, which is always possible
     * because more than six tags exist at this point.
     */
    private List<BookTag> pickRandomTags(List<BookTag> datas) {
        if (datas == null || datas.size() == 0) return null;
        if (datas.size() <= 6) return datas;
        Map<String, Object> indexCache = new HashMap<String, Object>();
        Random random = new Random();
        List<BookTag> backData = new ArrayList<BookTag>();
        while (true) {
            int randomIndex = random.nextInt(datas.size());
            if (!indexCache.containsKey(String.valueOf(randomIndex))) {
                BookTag tag = datas.get(randomIndex);
                indexCache.put(String.valueOf(randomIndex), null);
                backData.add(tag);
                if (indexCache.size() >= 6) {
                    break;
                }
            }
        }
        return backData;
    }

    private void loadTags(String cateId) {
        new BookTagListLoadTask(getActivity(), null, cateId) {
            @Override
            protected void onSuccess(Object obj) throws Exception {
                bindTags((List<BookTag>) obj);
            }

            protected void bindTags(List<BookTag> tags) throws Exception {
                super.onSuccess(tags);
                if (tags == null || tags.size() == 0) {
                    return;
                }
                // Tags are replaced rather than appended on each load.
                tagAdapter.clearItems();
                // needShowTags is non-null here because null and empty input returned above.
                List<BookTag> needShowTags = pickRandomTags(tags);
                for (BookTag tag : needShowTags) {
                    tagAdapter.addItem(tag, null);
                }
                tagAdapter.notifyDataSetChanged();
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                // When no tags are shown, after success or failure, the header is removed so the
                // list starts with books.
                if (tagAdapter == null || tagAdapter.getCount() == 0) {
                    if (headerView != null) {
                        bookListView.removeHeaderView(headerView);
                    }
                }
            }
        }.execute();
    }
}
