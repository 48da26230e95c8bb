/*
 * Lists book-club posts in a pull-to-refresh list through a PagedList that loads 10 posts a page.
 * The intent carries either a BookClub, which titles the screen after its book and lists that
 * book's posts, or a plain title for the seek-book list. getPostKind tells each page task which
 * posts to fetch and is the hook subclasses override. A tapped row opens the matching details
 * screen, and the reply/praise event reloads from page one.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.core.BaseEvent;
import com.core.sdk.ui.adapter.AdapterEntity;
import com.core.sdk.ui.listview.PullToRefreshListView;
import com.pelverix.R;
import com.pelverix.adapter.BookClubPostAdapter;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.base.SupperActivity;
import com.pelverix.model.BookClub;
import com.pelverix.model.BookComment;
import com.pelverix.model.SeekBook;
import com.pelverix.service.SettingService;
import com.pelverix.task.bookclub.BookClubPostListTask;

import java.util.List;

import roboguice.inject.InjectView;

/**
 * The posts of a book club (its book's comments) or, opened with a title, the seek-book posts
 * (书荒互助区); 10 a page, pull to refresh. A post opens its details; a changed reply or praise
 * count reloads the list.
 */
public class BookClubSpecialActivity extends SupperActivity implements AdapterView.OnItemClickListener {

    @InjectView(R.id.fg_book_list_all_lv)
    PullToRefreshListView listView;

    @InjectView(R.id.fg_book_list_all_retry)
    View retryView;

    private BookClubPostAdapter adapter;

    private PagedList<AdapterEntity, Void> pager;

    public static Intent createIntent(Context context, BookClub bookClub) {
        Intent intent = new Intent(context, BookClubSpecialActivity.class);
        // Only one of club or title is put; onActionBarCreate and getPostKind both test for club
        // first.
        intent.putExtra("club", bookClub);
        return intent;
    }

    public static Intent createIntent(Context context, String title) {
        Intent intent = new Intent(context, BookClubSpecialActivity.class);
        intent.putExtra("title", title);
        return intent;
    }

    @Override
    protected int getContentView() {
        return R.layout.fg_book_list_only;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        BookClub club = (BookClub) getIntent().getSerializableExtra("club");
        // With neither a club nor a title extra the action bar text is null.
        return new ActionBarMenu(club != null ? club.getBookTitle() + "书友会" : getIntent().getStringExtra("title"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new BookClubPostAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // newTask supplies the task for a page number and onFailed decides what a failed page
        // shows; the list, retry view and adapter are shared with the activity.
        pager = new PagedList<AdapterEntity, Void>(listView, retryView, adapter, 10, false) {
            @Override
            protected BaseRoboAsyncTask<List<? extends AdapterEntity>> newTask(int page) {
                // The kind is read for every page, so an override such as the good-posts list also
                // applies to refreshes and later pages.
                String[] kind = getPostKind();
                return new BookClubPostListTask(BookClubSpecialActivity.this, kind[0], kind[1], page);
            }

            @Override
            protected void onFailed(int page) {
                // Only a failed first page shows the retry view; a failure on a later page does
                // nothing here.
                if (page == 1) {
                    retryView.setVisibility(View.VISIBLE);
                }
            }
        };
        pager.loadPage(1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            adapter.destory();
        }
    }

    /** The kind of posts shown (see BookClubPostListTask) and its value. */
    protected String[] getPostKind() {
        BookClub club = (BookClub) getIntent().getSerializableExtra("club");
        // Example: a club with book id 42 gives book and 42; no club gives seek with a null value.
        return club != null ? new String[]{"book", club.getBookId()} : new String[]{"seek", null};
    }

    @Override
    public void executeEvent(BaseEvent event) {
        super.executeEvent(event);
        if (event.getWhat() == SettingService.EVENT_REPLY_PRAISE_CHANGED) {
            // Any reply or praise change reloads from the first page instead of updating a single
            // row.
            pager.loadPage(1);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list's position counts header rows, so they are subtracted: with one header,
        // position 1 is item 0; taps outside the item range are ignored.
        int index = position - listView.getHeaderViewsCount();
        if (index >= 0 && index < adapter.getCount()) {
            AdapterEntity post = adapter.getItem(index).getData();
            if (post instanceof BookComment) {
                BookComment comment = (BookComment) post;
                startActivity(BookClubSpecialDetailsActivity.createCommentIntent(this, comment, comment.getBookTitle()));
            } else {
                startActivity(BookClubSpecialDetailsActivity.createSeekBookIntent(this, (SeekBook) post));
            }
        }
    }
}
