/*
 * Shows a pageable, pull-to-refresh list of book reviews whose rows can open a book's details,
 * toggle it as a favourite, or read or download it. BookReviewListDataTask fills the adapter page
 * by page. After each non-empty page, on each resume and on a book-state event,
 * LoadReviewImportedBookList marks which rows' books are already local, and that flag decides
 * whether a row's read button reads or downloads. Download results come back through
 * downloadWatcher or the free-book task as a Message whose what and obj handleDownloadMessage
 * turns into an imported flag on the matching rows.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.UITask;
import com.core.sdk.task.IWatcherCallback;
import com.core.sdk.task.Task;
import com.core.sdk.task.TaskType;
import com.core.sdk.ui.adapter.AdapterItem;
import com.core.sdk.ui.adapter.OnAdapterItemStateChangeListener;
import com.core.sdk.ui.listview.PullToRefreshListView;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.R;
import com.pelverix.adapter.BookReviewListAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.holder.BookReviewStatus;
import com.pelverix.model.Book;
import com.pelverix.model.BookReviewInfo;
import com.pelverix.service.SettingService;
import com.pelverix.task.BookCollectTask;
import com.pelverix.task.BookDownloadRoboTask;
import com.pelverix.task.BookListByIdsTask;
import com.pelverix.task.BookReviewListDataTask;
import com.pelverix.task.LoadReviewImportedBookList;
import com.pelverix.task.MyFavoritesBooksLoadTask;
import com.pelverix.task.online.DownloadOnLineFreeBookTask;

import java.util.List;
import java.util.Map;

import roboguice.inject.InjectView;

@SuppressWarnings("unchecked")
public class BookReviewActivity extends SupperActivity implements AdapterView.OnItemClickListener, PullToRefreshListView.OnRefreshListener {

    /**
     * Created in onCreate before the first load, since every task callback below reads or redraws
     * it; loadImportedBooks still checks it for null.
     */
    private BookReviewListAdapter adapter;

    @InjectView(R.id.act_book_review_list)
    PullToRefreshListView reviewList;

    /**
     * One-based page number shared by the refresh callbacks and the load task: reset to 1 by a top
     * pull, raised by a bottom pull, and lowered again when a later page fails.
     */
    private int pageIndex = 1;


    /**
     * Each row's data carries the click type read here, and -1 means there is nothing to do. For
     * type 3 the row's imported flag picks the mode, so a book already local opens with readMode 1
     * and any other book goes through readMode 2 to a download.
     */
    private final OnAdapterItemStateChangeListener<BookReviewInfo, BookReviewStatus> itemStateListener = new OnAdapterItemStateChangeListener<BookReviewInfo, BookReviewStatus>() {
        @Override
        public void onStateChanged(AdapterItem<BookReviewInfo, BookReviewStatus> adapterItem, View view, int... ints) {
            BookReviewInfo reviewInfo = adapterItem.getData();
            int buttonClickType = reviewInfo.getClickType();
            if (buttonClickType == -1) {
                return;
            }
            if (buttonClickType == 1) { // 打开书籍详情
                startActivity(BookDetailsActivity.newIntentById(BookReviewActivity.this, reviewInfo.getBookID(), reviewInfo.getBookTitle()));
            } else if (buttonClickType == 2) { // 点击了收藏按钮
                toggleCollect(reviewInfo.getBookID());
            } else if (buttonClickType == 3) {
                if (adapterItem.getState().isImported()) { // 已经导入了，直接阅读
                    openBookOrDetail(BookReviewActivity.this, reviewInfo.getBookID(), 1);
                } else { // 还没导入，先下载
                    openBookOrDetail(BookReviewActivity.this, reviewInfo.getBookID(), 2);
                }
            }

        }
    };


    /**
     * True from onPreExecute to onFinally of the import check. Only a non-forced call is skipped
     * while it is set, so forced calls can run alongside one already in flight.
     */
    private boolean importedLoading = false;
    /**
     * 上次刷新列表的时间，用于限制下载进度引起的刷新频率
     */
    private volatile long lastRefreshTime = 0;


    /**
     * Handed to BookDownloadRoboTask for queue downloads. Only creation, progress and success do
     * any work here; the error, cancel and status callbacks are empty.
     */
    private IWatcherCallback<Book> downloadWatcher = new IWatcherCallback<Book>() { // 下载的回调

        @Override
        public void onSuccess(String taskId, Book book) {
            // The book id travels as the task id, and what 1 marks a queue download, so
            // handleDownloadMessage also shows the completion toast for it.
            postDownloadResult(taskId, 1);
        }

        @Override
        public void onError(String taskId, Throwable throwable) {
        }

        @Override
        public void onProgressUpdate(String taskId, Task.Progress progress) {
            // 做个频率控制
            refreshListThrottled();
        }

        @Override
        public void onCanceled(String taskId) {
        }

        @Override
        public void onCreated(Task task) {
            // The task name is given to the UITask as its data and read back in run, so the toast
            // is shown through postRunOnUi.
            BookReviewActivity.this.postRunOnUi(new UITask(SupperApplication.getInstance(), task.getName()) {
                @Override
                public void run() {
                    String taskName = (String) getData();
                    ToastUtil.show(SupperApplication.getInstance(), taskName + "\u5df2\u52a0\u5165\u5230\u4e0b\u8f7d\u961f\u5217!");
                }
            });
        }

        @Override
        public void onStatusChanged(String taskId, Task task, Task.Status lastStatus, Task.Status currentStatus) {

        }

        @Override
        public int getType() {
            return 2;
        }

        @Override
        public TaskType getTaskType() {
            return TaskType.download;
        }

        @Override
        public boolean isDisabled() {
            // Once the activity is destroyed the watcher reports itself disabled.
            return BookReviewActivity.this.isSelfDestoryed();
        }
    };


    /**
     * 生成页面Intent
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, BookReviewActivity.class);
    }

    @Override
    protected int getContentView() {
        return R.layout.act_book_review;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        return new ActionBarMenu("\u4e66\u8bc4\u5e7f\u573a");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter must exist and be attached before loadReviews, whose callbacks clear, fill
        // and redraw it.
        adapter = new BookReviewListAdapter(this);
        reviewList.setAdapter(adapter);
        reviewList.setOnRefreshListener(this);
        reviewList.setOnItemClickListener(this);
        // The first page is loaded with the progress dialog, because pageIndex is still 1.
        loadReviews(this, pageIndex);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Not forced, so it is skipped while a check is running and does nothing while the list is
        // still empty; the first page starts its own forced check.
        loadImportedBooks(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        adapter.destory();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The list's click positions include its header rows, so their count is subtracted
        // before the item is looked up.
        startActivity(BookReviewDetailActivity.newIntent(this, adapter.getItem(position - reviewList.getHeaderViewsCount()).getData()));
    }

    /**
     * 收藏开关
     */
    private void toggleCollect(final String bookID) {
        // The new state is the inverse of the current favourite state: a book already in
        // favourites is removed, any other book is added.
        boolean addCollect = !MyFavoritesBooksLoadTask.isFavorite(bookID);
        new BookCollectTask(this, bookID, addCollect) {

            @Override
            protected void onSuccess(Object object) throws Exception {
                handleSuccess((Boolean) object);
            }

            protected void handleSuccess(Boolean ok) throws Exception {
                String title = "";
                // Only a successful toggle redraws the rows, so their favourite labels change only
                // after the server call succeeds.
                if (ok) {
                    title = isCollect() ? "\u6536\u85cf\u6210\u529f" : "\u53d6\u6d88\u6536\u85cf\u6210\u529f";
                    adapter.notifyDataSetChanged();
                } else {
                    title = isCollect() ? "\u6536\u85cf\u5931\u8d25" : "\u53d6\u6d88\u6536\u85cf\u5931\u8d25";
                }
                ToastUtil.show(getContext(), title);
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                String title = isCollect() ? "\u6536\u85cf\u5931\u8d25" : "\u53d6\u6d88\u6536\u85cf\u5931\u8d25";
                ToastUtil.show(getContext(), title);
            }

        }.execute();
    }

    /**
     * 获取书籍详细信息后阅读或下载书籍
     *
     * @param context  上下文
     * @param bookID   书籍Id
     * @param readMode 1=阅读，2=下载
     */
    private void openBookOrDetail(Context context, final String bookID, final int readMode) {
        // A single id is queried, and the first book of the result is the one read or downloaded.
        new BookListByIdsTask(context, bookID) {

            @Override
            protected void onSuccess(Object object) throws Exception {
                handleSuccess((List<Book>) object);
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                BookReviewActivity.this.showProgressDialog("\u6b63\u5728\u83b7\u53d6\u4e66\u7c4d\u8be6\u7ec6\u4fe1\u606f...");
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                BookReviewActivity.this.closeProgressDialog();
            }

            protected void handleSuccess(List<Book> bookList) throws Exception {
                // The base onSuccess runs first, before the book list is used.
                super.onSuccess(bookList);
                Book b = bookList.get(0);
                if (readMode == 1) { // 如果是去看书
                    BookReviewActivity.this.startActivity(BookReadingActivityNew.newIntent(BookReviewActivity.this, b));
                } else {
                    // For example, a writestatus of 0 is queued through downloadBook and reported
                    // later by downloadWatcher as what 1; any other value is fetched by the
                    // free-book task, which posts what 2.
                    if (b.getWritestatus() == 0) { // 不是连载，走下载任务
                        BookReviewActivity.this.downloadBook(b);
                    } else { // 是连载，下载免费连载书籍
                        BookReviewActivity.this.downloadFreeBook(getContext(), b);
                    }
                }
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                ToastUtil.show(getContext(), "\u83b7\u53d6\u4e66\u7c4d\u8be6\u7ec6\u4fe1\u606f\u5931\u8d25");
            }
        }.execute();
    }


    /**
     * 加载书评内容
     */
    private void loadReviews(Context context, int pageIndex) {

        new BookReviewListDataTask(context, pageIndex) {

            @Override
            protected void onSuccess(Object object) throws Exception {
                handleSuccess((List<BookReviewInfo>) object);
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                // The dialog is shown for page 1 only, so a bottom pull shows just the list's own
                // footer indicator.
                if (getPageIndex() == 1) {
                    BookReviewActivity.this.showProgressDialog("\u6b63\u5728\u52a0\u8f7d\u4e2d...");
                }
            }

            protected void handleSuccess(List<BookReviewInfo> list) throws Exception {
                super.onSuccess(list);

                // Page 1 clears the list, so a top pull replaces the rows instead of appending to
                // them.
                if (getPageIndex() == 1) {
                    adapter.clearItems();
                }
                // An empty or null page only redraws the list and starts no import check, because
                // there are no new rows to mark.
                if (list == null || list.size() == 0) {
                    adapter.notifyDataSetChanged();
                    return;
                }

                for (BookReviewInfo bookReviewInfo : list) {
                    // Every new row starts as not imported until the forced check below sets its
                    // real flag.
                    adapter.addItem(bookReviewInfo, new BookReviewStatus(false), itemStateListener);
                }

                // Forced, so the new rows are checked even while an earlier check is still
                // running.
                loadImportedBooks(true);
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                // A failed next page is asked for again by the next pull from the bottom.
                if (getPageIndex() > 1) {
                    BookReviewActivity.this.pageIndex--;
                }
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                if (getPageIndex() == 1) {
                    BookReviewActivity.this.closeProgressDialog();
                }
                // This runs after both success and failure, so both pull indicators are reset
                // whichever one started the load.
                adapter.notifyDataSetChanged();

                reviewList.setBottomRefreshComplete();
                reviewList.setTopRefreshComplete();
            }
        }.execute();
    }

    /**
     * 检查书籍导入状态
     */
    private void loadImportedBooks(boolean force) {
        // With no rows there is nothing to mark, so no task is started.
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }
        if (!force) {
            if (importedLoading) {
                return;
            }
        }
        new LoadReviewImportedBookList(this) {

            @Override
            protected void onSuccess(Object object) throws Exception {
                handleSuccess((Map<String, String>) object);
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                importedLoading = true;
            }

            protected void handleSuccess(Map<String, String> importedBooks) throws Exception {
                super.onSuccess(importedBooks);
                // Every row is set, not only the new ones, so a book removed locally is marked not
                // imported again.
                List<AdapterItem<BookReviewInfo, BookReviewStatus>> adapterItems = adapter.getItems();
                for (AdapterItem<BookReviewInfo, BookReviewStatus> adapterItem : adapterItems) {
                    BookReviewInfo info = adapterItem.getData();
                    boolean imported = isBookImported(info.getBookID(), importedBooks);
                    BookReviewStatus state = adapterItem.getState();
                    state.setImported(imported);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                importedLoading = false;
            }

        }.execute();

    }

    @Override
    public void onTopRefresh() {
        // Page 1 also clears the adapter in handleSuccess, so the whole list is reloaded.
        pageIndex = 1;
        loadReviews(this, pageIndex);
    }

    @Override
    public boolean onBottomRefresh() {
        if (adapter != null) {
            // A full list is taken to mean more pages may follow. For example, 50 rows gives 50 %
            // 25 == 0, so page 3 is requested; 37 rows means the last page was short, and false is
            // returned.
            if (adapter.getCount() % 25 == 0) {
                pageIndex++;
                loadReviews(this, pageIndex);
                return true;
            }
        }
        return false;
    }

    /**
     * 判断书籍是否已经导入本地
     */
    private boolean isBookImported(String bookID, Map<String, String> importedBooks) {

        // Only the map's keys are looked at; its values are not used here.
        if (importedBooks.containsKey(bookID)) {
            return true;
        }

        return false;
    }


    /**
     * 下载连载书籍
     */
    private void downloadFreeBook(Context context, Book b) {
        // On success this posts what 2 with the book id, and it shows its own completion toast,
        // which is why handleDownloadMessage shows no toast for what 2.
        new DownloadOnLineFreeBookTask(context, b, "", ""){

            @Override
            protected void onSuccess(Object object) throws Exception {
                handleSuccess((Boolean)object);
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                BookReviewActivity.this.showProgressDialog("\u6b63\u5728\u4e0b\u8f7d\u8fde\u8f7d\u514d\u8d39\u4e66\u7c4d");
            }

            protected void handleSuccess(Boolean downloaded) throws Exception{
                super.onSuccess(downloaded);
                postDownloadResult(b.getBookID(), 2);
                ToastUtil.show(BookReviewActivity.this, "\u4e0b\u8f7d\u8fde\u8f7d\u514d\u8d39\u4e66\u7c4d\u5b8c\u6210");
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                ToastUtil.show(BookReviewActivity.this, "\u4e0b\u8f7d\u8fde\u8f7d\u514d\u8d39\u4e66\u7c4d\u5931\u8d25");
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                BookReviewActivity.this.closeProgressDialog();
            }

        }.execute();
    }

    /**
     * 下载书籍
     */
    private void downloadBook(Book book) {
        // Progress, creation and completion of this download come back through downloadWatcher.
        BookDownloadRoboTask.sendDownloadEvent(this, downloadWatcher, book);
    }

    /**
     * 刷新显示
     */
    private void refreshListThrottled() {
        // Redraws at most about once a second. The timestamp is updated only when the posted task
        // runs, so progress calls that arrive before that can each post a redraw.
        long diff = System.currentTimeMillis() - lastRefreshTime;
        if (diff > 1000) {
            postRunOnUi(new UITask(this) {
                @Override
                public void run() {
                    lastRefreshTime = System.currentTimeMillis();
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public void executeMessage(Message msg) {
        // The base handler sees each message first; then download results are picked out of it.
        super.executeMessage(msg);
        handleDownloadMessage(msg);
    }

    @Override
    public void executeEvent(BaseEvent eventAction) {
        super.executeEvent(eventAction);
        if (eventAction.getWhat() == SettingService.EVENT_BOOK_STATE_CHANGED) {
            // A book imported or (un)collected elsewhere in the app: the import flags are checked
            // again and the rows redrawn (collect labels), without a toast.
            loadImportedBooks(true);
        }
    }

    /**
     * 加入下载结果消息
     */
    private void postDownloadResult(String bookId, int what) {
        // The what value marks the source (1 for a queue download, 2 for a free-book download),
        // and obj carries the book id that is looked up against the rows.
        Message msg = new Message();
        msg.obj = bookId;
        msg.what = what;
        sendMessage(msg);
    }

    private void handleDownloadMessage(Message msg) {
        // Only the download results (what 1 and 2, with a book id) are handled here.
        if ((msg.what != 1 && msg.what != 2) || msg.obj == null) {
            return;
        }
        // Only a queue download gets the toast here, since the free-book task shows its own.
        if (msg.what == 1) {
            ToastUtil.show(BookReviewActivity.this, "\u4e66\u7c4d\u4e0b\u8f7d\u5b8c\u6210");
        }
        String bookID = msg.obj.toString();
        List<AdapterItem<BookReviewInfo, BookReviewStatus>> items = adapter.getItems();
        for (AdapterItem<BookReviewInfo, BookReviewStatus> item : items) {
            // Every row with this book id is marked, so several reviews of the same book all
            // switch to reading.
            if (item.getData().getBookID().equals(bookID)) {
                item.getState().setImported(true);
            }
        }
        adapter.notifyDataSetChanged();
    }
}
