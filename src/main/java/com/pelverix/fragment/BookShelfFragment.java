/*
 * Shows the shelf as a grid of books for the selected group plus a bar of group buttons headed by
 * an All entry with ID -1. loadBooks reads the groups and the group's books in a task, sorts the
 * books by last read time, newest first, then rebuilds the bar and the grid. It runs on every
 * resume, on REFRESH_EVENT while the view exists, and on each group tap; the import and empty
 * views open the file browser.
 */
package com.pelverix.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.core.sdk.core.BaseEvent;
import com.core.sdk.ui.adapter.AdapterItem;
import com.core.sdk.ui.adapter.MyBaseAdapter;
import com.core.sdk.ui.holder.BaseViewHolder;
import com.google.inject.Inject;
import com.pelverix.R;
import com.pelverix.activity.BookReadingActivityNew;
import com.pelverix.activity.FileBrowserActivity;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.base.SuperFragment;
import com.pelverix.db.BookDao;
import com.pelverix.db.BookGroupDao;
import com.pelverix.model.Book;
import com.pelverix.model.BookGroup;
import com.pelverix.service.SettingService;
import com.pelverix.util.ImageLoaderUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * 书架: 按分组显示书架上的书 (下载和导入的), 最近读过的在前; 点书阅读, 可导入本机书籍; 收到 REFRESH_EVENT 时重新加载
 */
public class BookShelfFragment extends SuperFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    @InjectView(R.id.home_fg_shelf_groups)
    LinearLayout groupsLayout;

    @InjectView(R.id.home_fg_shelf_import)
    View importView;

    @InjectView(R.id.home_fg_shelf_grid)
    GridView gridView;

    @InjectView(R.id.home_fg_shelf_empty)
    View emptyView;

    @Inject
    BookDao bookDao;

    @Inject
    BookGroupDao bookGroupDao;

    private ShelfAdapter adapter;

    /**
     * Filled by the loading task and read by showGroups after it succeeds; the All entry is not in
     * this list.
     */
    private List<BookGroup> groups = new ArrayList<BookGroup>();

    /** 当前分组, -1 为全部 */
    private int groupId = -1;

    @Override
    protected int getContentView() {
        return R.layout.home_fg_book_shelf;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter = new ShelfAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
        importView.setOnClickListener(this);
        emptyView.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        loadBooks();
    }

    @Override
    public void executeEvent(BaseEvent event) {
        super.executeEvent(event);
        // adapter is null between onDestroyView and the next onViewCreated, so events arriving
        // then start no load.
        if (event.getWhat() == SettingService.REFRESH_EVENT && adapter != null) {
            loadBooks();
        }
    }

    private void loadBooks() {
        new BaseRoboAsyncTask<List<Book>>(getActivity()) {
            @Override
            public List<Book> call() throws Exception {
                groups = bookGroupDao.getAllGroups();
                // A negative groupId makes BookDao return every book.
                List<Book> books = bookDao.getBooksByGroupId(groupId);
                Collections.sort(books, new Comparator<Book>() {
                    @Override
                    public int compare(Book a, Book b) {
                        // Comparing b to a sorts descending: with read times 100 and 200 the book
                        // read at 200 comes first.
                        return Long.valueOf(b.getLastReadTime()).compareTo(a.getLastReadTime());
                    }
                });
                return books;
            }

            @Override
            protected boolean isShowProgress() {
                return false;
            }

            @Override
            protected void onSuccess(List<Book> books) throws Exception {
                // The view may have been destroyed while the task ran; then the result is dropped.
                if (adapter == null) {
                    return;
                }
                showGroups();
                adapter.clearItems();
                for (Book book : books) {
                    adapter.addItem(book, null);
                }
                adapter.notifyDataSetChanged();
                emptyView.setVisibility(books.isEmpty() ? View.VISIBLE : View.GONE);
            }
        }.execute();
    }

    /** 分组栏: "全部" 和各分组, 当前的选中 */
    private void showGroups() {
        // The bar is rebuilt from scratch on each load so the selected state matches the current
        // groupId.
        groupsLayout.removeAllViews();
        // ID -1 matches the default groupId, so All is selected at first and selecting it loads
        // every book.
        addGroupView(new BookGroup(-1, "全部"));
        for (BookGroup group : groups) {
            addGroupView(group);
        }
    }

    private void addGroupView(final BookGroup group) {
        TextView view = (TextView) layoutInflater.inflate(R.layout.home_item_shelf_group, groupsLayout, false);
        view.setText(group.getGroupName());
        // Selection is fixed when the bar is built; a tap takes effect when the reload rebuilds
        // the bar.
        view.setSelected(group.getGroupId() == groupId);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                groupId = group.getGroupId();
                loadBooks();
            }
        });
        groupsLayout.addView(view);
    }

    @Override
    public void onClick(View v) {
        // Both the import view and the empty view land here; the All group (-1) is passed as 0,
        // while group 3 stays 3.
        startActivity(FileBrowserActivity.newIntent(getActivity(), Math.max(groupId, 0)));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        startActivity(BookReadingActivityNew.newIntent(getActivity(), adapter.getItem(position).getData()));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the adapter tells executeEvent and pending load results that the view is gone.
        adapter = null;
    }

    /**
     * Grid adapter with one view type, Book, using home_item_shelf_book; it holds nothing to
     * release on destroy.
     */
    private class ShelfAdapter extends MyBaseAdapter<Book, Void> {

        ShelfAdapter() {
            super(getActivity());
        }

        @Override
        protected void onInitViewType() {
            addViewType(Book.class, R.layout.home_item_shelf_book);
        }

        @Override
        protected void onDestory() {
        }

        @Override
        protected BaseViewHolder<Book, Void> onCreateViewHolder(View convertView, Context context) {
            return new BaseViewHolder<Book, Void>(convertView, context) {
                // The cover and title views are found once per recycled item view and reused on
                // each bind.
                final ImageView coverView = (ImageView) convertView.findViewById(R.id.home_item_shelf_book_iv);
                final TextView titleView = (TextView) convertView.findViewById(R.id.home_item_shelf_book_title);

                @Override
                public void bindData(AdapterItem<Book, Void> item, int position) {
                    Book book = item.getData();
                    titleView.setText(book.getBookTitle());
                    ImageLoaderUtil.displayBookCover(book.getGenericBookCoverURL(), book, coverView);
                }
            };
        }
    }
}
