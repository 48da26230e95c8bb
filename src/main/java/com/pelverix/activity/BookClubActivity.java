/*
 * Shows a book club list built from the user's local shelf. loadBooks reads local books and
 * collects the ids of shelf books that are not imported and whose stored path does not end in
 * .txt, .epub or .pdf. It joins them with ":::" and passes them to loadBookClubs, which appends
 * the returned clubs to the adapter. A header row shows two areas whose counts come from a
 * separate task. Taps on these areas, on list rows, on the action bar item and on the retry view
 * open other screens or reload. A loading flag spans both chained tasks so retry taps cannot start
 * overlapping loads.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.ui.listview.PullToRefreshListView;
import com.core.sdk.utils.StringUtil;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.R;
import com.pelverix.adapter.BookClubAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.model.Book;
import com.pelverix.model.BookClub;
import com.pelverix.model.BookGroup;
import com.pelverix.task.BookLoadFromLocalTask;
import com.pelverix.task.bookclub.BookClubGetFancyAndSeekTask;
import com.pelverix.task.bookclub.BookClubTask;
import com.pelverix.util.PathUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import roboguice.inject.InjectView;

public class BookClubActivity extends SupperActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    @InjectView(R.id.fg_book_list_all_retry)
    View retryView;

    @InjectView(R.id.act_book_club_list)
    PullToRefreshListView listView;

    /**
     * Released through destory in onDestroy.
     */
    private BookClubAdapter adapter;

    private View fancyView, helpView;
    private TextView fancyDescView, helpDescView;

    private boolean loading = false;

    public static Intent createIntent(Context context) {
        return new Intent(context, BookClubActivity.class);
    }

    @Override
    protected int getContentView() {
        return R.layout.act_book_club;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initBaseViews();

        adapter = new BookClubAdapter(this);
        // The header is attached here, so list positions in onItemClick are offset by the header
        // count. The shelf load and the count load then start independently.
        addHeader();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        retryView.setOnClickListener(this);
        loadBooks();
        loadFancyCounts();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            adapter.destory();
        }
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        ActionBarMenu actionBarMenu = new ActionBarMenu("书评广场");
        ArrayList<ActionBarMenu.ItemView> itemViews = new ArrayList<ActionBarMenu.ItemView>();
        ActionBarMenu.ItemView itemView = new ActionBarMenu.ItemView(createActionBarTextView("我的", 16));
        itemView.setClickable(true);
        itemViews.add(itemView);
        actionBarMenu.setItems(itemViews);
        return actionBarMenu;
    }

    @Override
    public void onActionBarClick(View v) {
        startActivity(BookClubMyCommentActivity.createIntent(this));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // List positions include the header rows, so the header count is subtracted before
        // indexing the adapter. The header's own areas have separate click listeners, and a tap
        // elsewhere on the header does nothing.
        if (adapter != null && position >= listView.getHeaderViewsCount()) {
            // For example, position 3 with one header maps to adapter item 2.
            BookClub bookClub = adapter.getItem(position-listView.getHeaderViewsCount()).getData();
            if (bookClub != null) {
                Intent intent = BookClubSpecialActivity.createIntent(this, bookClub);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == retryView) {
            loadBooks();
        } else if (v == fancyView) {
            Intent intent = BookClubFancyActivity.createIntent(this);
            startActivity(intent);
        } else if (v == helpView) {
            Intent intent = BookClubSpecialActivity.createIntent(this, "书荒互助区");
            startActivity(intent);
        }
    }

    /**
     * The header's fancy and help areas are wired to onClick, and their description views are kept
     * so loadFancyCounts can fill them in later.
     */
    private void addHeader() {
        View headerView = inflater.inflate(R.layout.book_club_list_header, null);
        fancyView = headerView.findViewById(R.id.book_club_header_fancy_rl);
        helpView = headerView.findViewById(R.id.book_club_header_help_rl);
        fancyDescView = (TextView) headerView.findViewById(R.id.book_club_header_fancy_tv_desc);
        helpDescView = (TextView) headerView.findViewById(R.id.book_club_header_help_tv_desc);

        fancyView.setOnClickListener(this);
        helpView.setOnClickListener(this);

        listView.addHeaderView(headerView);
    }

    /**
     * Reads GoodCount for the fancy area and PostCount for the help area. For example, 12 and 5
     * show 【精品区-12】 and 【书荒区-5】. A null or empty map leaves both texts as inflated.
     */
    private void loadFancyCounts() {
        BookClubGetFancyAndSeekTask getFancyAndSeekTask = new BookClubGetFancyAndSeekTask(this) {
            @Override
            protected void onSuccess(HashMap<String,Integer> counts) throws Exception {
                onFancyCounts(counts);
            }

            protected void onFancyCounts(HashMap<String,Integer> counts) throws Exception {
                super.onSuccess(counts);
                if (counts != null && counts.size() != 0) {
                    int fancy = counts.get("GoodCount");
                    int help = counts.get("PostCount");
                    fancyDescView.setText("【精品区-" + fancy + "】");
                    helpDescView.setText("【书荒区-" + help + "】");
                }
            }
        };
        getFancyAndSeekTask.execute();
    }

    private void loadBooks() {
        if (!loading) {
            loading = true;
            // The loading flag blocks overlapping loads from retry taps; it is cleared in the
            // book-club task's onFinally, or here when no book-club request is made.
            BookLoadFromLocalTask task = new BookLoadFromLocalTask(this, new BookGroup(-1, ""), false, null, false) {

                // Set only when loadBookClubs is called, so this task's onFinally leaves loading
                // set for the book-club task to clear.
                private boolean requested;

                @Override
                protected void onSuccess(List<Book> books) throws Exception {
                    onBooksLoaded(books);
                }

                protected void onBooksLoaded(final List<Book> books) throws Exception {
                    super.onSuccess(books);
                    // An empty or null shelf returns without a toast. onFinally still clears
                    // loading because nothing was requested.
                    if (books == null || books.size() == 0) {
                        return;
                    }
                    StringBuilder stringBuilder = new StringBuilder();
                    for (int i = 0; i < books.size(); i++) {
                        Book book = books.get(i);
                        if (book.isImportedBook() || StringUtil.isNotEmpty(book.getTmpImportFilePath())) {
                            continue;
                        }
                        String bookPath = StringUtil.toLowerCase(PathUtil.getPdfV2BookPath(book));
                        // Paths are lower-cased first, so ".PDF" is excluded too, and an empty
                        // path is skipped. For example, qualifying ids 101 and 205 give
                        // "101:::205".
                        if (!bookPath.isEmpty() && !bookPath.endsWith(".txt") && !bookPath.endsWith(".epub") && !bookPath.endsWith(".pdf")) {
                            stringBuilder.append(stringBuilder.length() > 0 ? ":::" : "").append(book.getBookID());
                        }
                    }
                    if (StringUtil.isEmpty(stringBuilder.toString())) {
                        ToastUtil.show(BookClubActivity.this, "加载书架信息失败。");
                    } else {
                        requested = true;
                        loadBookClubs(stringBuilder.toString());
                    }
                }

                @Override
                protected void onFinally() throws RuntimeException {
                    super.onFinally();
                    if (!requested) {
                        loading = false;
                    }
                }
            };
            task.execute();
        }
    }

    private void loadBookClubs(String userBooks) {
        // Opts out of the task's own progress and shows an explicit progress dialog instead, which
        // onFinally closes.
        new BookClubTask(this, userBooks) {
            @Override
            protected void onSuccess(List<BookClub> bookClubs) throws Exception {
                onBookClubsLoaded(bookClubs);
            }

            @Override
            protected boolean isShowProgress() {
                return false;
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                showProgressDialog("加载中...");
            }

            protected void onBookClubsLoaded(List<BookClub> bookClubs) throws Exception {
                super.onSuccess(bookClubs);
                if (adapter != null) {
                    // An empty or null result returns early and leaves the retry view as it was.
                    // Otherwise the retry view is hidden and each club is appended to the
                    // adapter's existing items.
                    if (bookClubs == null || bookClubs.size() == 0) {
                        return;
                    }
                    retryView.setVisibility(View.GONE);
                    for (final BookClub bookClub : bookClubs) {
                        adapter.addItem(bookClub, null);
                    }
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            protected void onFinally() throws RuntimeException {
                // Clears loading whatever the outcome, ends both pull-to-refresh indicators and
                // closes the progress dialog.
                super.onFinally();
                loading = false;
                listView.setTopRefreshComplete();
                listView.setBottomRefreshComplete();
                closeProgressDialog();
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                // Showing the retry view lets a tap run loadBooks again from the local shelf.
                super.onException(e);
                retryView.setVisibility(View.VISIBLE);
            }

        }.execute();
    }
}
