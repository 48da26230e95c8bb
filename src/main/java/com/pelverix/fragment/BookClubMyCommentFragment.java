package com.pelverix.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.core.sdk.core.BaseFragment;
import com.core.sdk.ui.adapter.AdapterEntity;
import com.core.sdk.ui.listview.PullToRefreshListView;
import com.pelverix.R;
import com.pelverix.activity.BookClubSpecialDetailsActivity;
import com.pelverix.adapter.BookClubPostAdapter;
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
public class BookClubMyCommentFragment extends BaseFragment implements AdapterView.OnItemClickListener,
        PullToRefreshListView.OnRefreshListener, View.OnClickListener {

    @InjectView(R.id.fg_book_list_all_lv)
    PullToRefreshListView listView;

    @InjectView(R.id.fg_book_list_all_retry)
    View retryView;

    private BookClubPostAdapter adapter;

    private int pageIndex = 1;

    private boolean loading = false;

    @Override
    protected int getContentView() {
        return R.layout.fg_book_list_only;
    }

    /** The kind of posts listed (see BookClubPostListTask). */
    protected String getPostKind() {
        return "mine";
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter = new BookClubPostAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnRefreshListener(this);
        retryView.setOnClickListener(this);
        loadPage(1);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            adapter.destory();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int index = position - listView.getHeaderViewsCount();
        if (index >= 0 && index < adapter.getCount()) {
            AdapterEntity post = adapter.getItem(index).getData();
            startActivity(post instanceof BookComment
                    ? BookClubSpecialDetailsActivity.createMyCommentIntent(getActivity(), (BookComment) post)
                    : BookClubSpecialDetailsActivity.createSeekBookIntent(getActivity(), (SeekBook) post));
        }
    }

    @Override
    public void onClick(View v) {
        loadPage(1);
    }

    @Override
    public void onTopRefresh() {
        loadPage(1);
    }

    @Override
    public boolean onBottomRefresh() {
        if (adapter.getCount() > 0 && adapter.getCount() % 10 == 0) {
            loadPage(pageIndex + 1);
            return true;
        }
        return false;
    }

    private void loadPage(int page) {
        User user = ShareRefrenceUtil.getUser();
        if (loading || user == null) {
            return;
        }
        loading = true;
        new BookClubPostListTask(getActivity(), getPostKind(), user.getUserID(), page) {
            @Override
            protected void onSuccess(List<? extends AdapterEntity> posts) throws Exception {
                super.onSuccess(posts);
                retryView.setVisibility(View.GONE);
                if (getPage() == 1) {
                    adapter.clearItems();
                }
                if (posts.size() > 0) {
                    pageIndex = getPage();
                }
                for (AdapterEntity post : posts) {
                    adapter.addItem(post, null);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                retryView.setVisibility(getPage() == 1 ? View.VISIBLE : View.GONE);
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                loading = false;
                listView.setTopRefreshComplete();
                listView.setBottomRefreshComplete();
            }
        }.execute();
    }
}
