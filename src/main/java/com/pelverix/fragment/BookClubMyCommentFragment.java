/*
 * Lists the logged-in user's club posts, ten per page, through a PagedList whose tasks fetch the
 * kind named by getPostKind, starting at page 1 once the view exists. Tapping an item opens its
 * details, choosing the intent by the item's type; BookClubMyCommentFragmentChild changes only
 * getPostKind, returning "seek".
 */
package com.pelverix.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.core.sdk.core.BaseFragment;
import com.core.sdk.ui.adapter.AdapterEntity;
import com.core.sdk.ui.listview.PullToRefreshListView;
import com.pelverix.R;
import com.pelverix.activity.BookClubSpecialDetailsActivity;
import com.pelverix.activity.PagedList;
import com.pelverix.adapter.BookClubPostAdapter;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.model.BookComment;
import com.pelverix.model.SeekBook;
import com.pelverix.model.User;
import com.pelverix.task.bookclub.BookClubPostListTask;
import com.pelverix.util.ShareRefrenceUtil;

import java.util.List;

import roboguice.inject.InjectView;

/**
 * 我的点评: the logged-in user's comments, 10 a page; a comment opens its details.
 */
public class BookClubMyCommentFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    @InjectView(R.id.fg_book_list_all_lv)
    PullToRefreshListView listView;

    @InjectView(R.id.fg_book_list_all_retry)
    View retryView;

    private BookClubPostAdapter adapter;

    @Override
    protected int getContentView() {
        return R.layout.fg_book_list_only;
    }

    /** The kind of posts listed (see BookClubPostListTask). */
    protected String getPostKind() {
        // Passed to BookClubPostListTask with the user ID and page number to pick which posts
        // load.
        return "mine";
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter = new BookClubPostAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        new PagedList<AdapterEntity, Void>(listView, retryView, adapter, 10, false) {
            @Override
            protected BaseRoboAsyncTask<List<? extends AdapterEntity>> newTask(int page) {
                User user = ShareRefrenceUtil.getUser();
                // With no logged-in user no task is built and null is returned in its place.
                return user == null ? null : new BookClubPostListTask(getActivity(), getPostKind(), user.getUserID(), page);
            }
        }.loadPage(1);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            // The adapter exists only after onViewCreated, so it is released only if the view was
            // made.
            adapter.destory();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List positions count header views, so with one header a tap at position 1 maps to
        // adapter item 0; the range check ignores taps on headers and footers.
        int index = position - listView.getHeaderViewsCount();
        if (index >= 0 && index < adapter.getCount()) {
            AdapterEntity post = adapter.getItem(index).getData();
            // Any item that is not a BookComment is cast to SeekBook and opened as a seek-book
            // post.
            startActivity(post instanceof BookComment
                    ? BookClubSpecialDetailsActivity.createMyCommentIntent(getActivity(), (BookComment) post)
                    : BookClubSpecialDetailsActivity.createSeekBookIntent(getActivity(), (SeekBook) post));
        }
    }
}
