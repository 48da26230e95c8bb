/*
 * Shows one store book and lets the user add it to or remove it from favorites and get it onto the
 * shelf. onCreate reads the id, the initial favorite state, any book passed in the intent, any
 * copy in the local BookDao and whether a download task for the id already exists; it shows what
 * it has, then fetches the current book by id. updateButtons turns collected, shelfBook,
 * downloading and book into the two button labels, and each handler that changes one of them calls
 * it again. The read button opens a shelf copy, starts an online read, or sends a whole-book
 * download whose watcher reports back.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.task.Task;
import com.core.sdk.task.TaskService;
import com.core.sdk.utils.ExceptionUtil;
import com.core.sdk.utils.ToastUtil;
import com.google.inject.Inject;
import com.pelverix.R;
import com.pelverix.base.SupperActivity;
import com.pelverix.db.BookDao;
import com.pelverix.model.Book;
import com.pelverix.task.BaseDownloadWatcher;
import com.pelverix.task.BookCollectTask;
import com.pelverix.task.BookDownloadRoboTask;
import com.pelverix.task.BookListByIdsTask;
import com.pelverix.task.MyFavoritesBooksLoadTask;
import com.pelverix.task.online.DownloadOnLineFreeBookTask;
import com.pelverix.util.ImageLoaderUtil;

import java.util.List;

import roboguice.inject.InjectView;

/**
 * 书籍详情: 书城中的书籍信息; 收藏/取消收藏; 完结的免费书下载到书架, 连载或收费的书免费试读 (在线阅读);
 * 书架上已有的书直接阅读
 */
public class BookDetailsActivity extends SupperActivity implements View.OnClickListener
{
    @InjectView(R.id.act_book_details_cover_iv)
    ImageView coverView;

    @InjectView(R.id.act_book_details_title_tv)
    TextView titleView;

    @InjectView(R.id.act_book_details_author_tv)
    TextView authorView;

    @InjectView(R.id.act_book_details_info_tv)
    TextView infoView;

    @InjectView(R.id.act_book_details_desc_tv)
    TextView descView;

    @InjectView(R.id.act_book_details_collect_tv)
    TextView collectView;

    @InjectView(R.id.act_book_details_read_tv)
    TextView readView;

    @Inject
    BookDao bookDao;

    /**
     * Key for the server lookup, the shelf lookup, the favorite check and the download-task check.
     */
    private String bookId;

    /**
     * The latest data shown, from the intent and then from BookListByIdsTask; while it is null,
     * taps on the read button do nothing unless a shelf copy exists.
     */
    private Book book;

    /** 书架上的这本书 */
    private Book shelfBook;

    /**
     * Favorite state shown on the collect button; it changes only after the collect task reports
     * success.
     */
    private boolean collected;

    /**
     * True while a whole-book download for this id runs; it stops a second one from being sent and
     * puts 下载中 on the button.
     */
    private boolean downloading;

    public static Intent newIntent(Context context, Book book)
    {
        // The id and title extras are always set, so onCreate can work from an id alone; the full
        // book goes along to fill the page before the server replies.
        Intent intent = newIntentById(context, book.getBookID(), book.getBookTitle());
        intent.putExtra("book", book);
        return intent;
    }

    public static Intent newCollectedIntent(Context context, Book book, boolean collected)
    {
        // An explicit collected flag takes the place of the favorites lookup done in onCreate.
        return newIntent(context, book).putExtra("collected", collected);
    }

    public static Intent newIntentById(Context context, String bookId, String bookTitle)
    {
        Intent intent = new Intent(context, BookDetailsActivity.class);
        intent.putExtra("bookId", bookId);
        intent.putExtra("bookTitle", bookTitle);
        return intent;
    }

    @Override
    protected int getContentView()
    {
        return R.layout.act_book_details;
    }

    @Override
    protected ActionBarMenu onActionBarCreate()
    {
        return new ActionBarMenu("书籍详情");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        bookId = getIntent().getStringExtra("bookId");
        // The favorites lookup is the fallback used when the caller did not pass collected.
        collected = getIntent().getBooleanExtra("collected", MyFavoritesBooksLoadTask.isFavorite(bookId));
        titleView.setText(getIntent().getStringExtra("bookTitle"));
        collectView.setOnClickListener(this);
        readView.setOnClickListener(this);
        // If TaskService already holds a task under this book id, the page opens in the
        // downloading state so no second download is sent.
        downloading = TaskService.isExistsFromPollTaskMap(bookId);
        try
        {
            shelfBook = bookDao.getBook(bookId);
        } catch (Exception e)
        {
            // A failed local lookup is only logged; shelfBook stays null and the book counts as
            // not on the shelf.
            e.printStackTrace();
        }
        Book b = (Book) getIntent().getSerializableExtra("book");
        if (b != null)
        {
            showBook(b);
        }
        // Called even without intent data, so both buttons have labels before the server answers.
        updateButtons();
        loadBook();
    }

    private void loadBook()
    {
        new BookListByIdsTask(this, bookId)
        {
            @Override
            protected void onSuccess(Object t) throws Exception
            {
                // The task result is read as a list of books, and only the first one is shown.
                List<Book> books = (List<Book>) t;
                if (books != null && books.size() > 0)
                {
                    showBook(books.get(0));
                }
                else if (book == null)
                {
                    ToastUtil.show(BookDetailsActivity.this, "书籍不存在或已下架");
                }
            }
        }.execute();
    }

    private void showBook(Book b)
    {
        book = b;
        titleView.setText(b.getBookTitle());
        authorView.setText("作者: " + b.getBookAuthor());
        // Example: status 0 with score 0 reads 完结 and 免费, any other status reads 连载; the cast
        // drops any fraction of the score before 金币 is added.
        infoView.setText((b.getWritestatus() == 0 ? "完结" : "连载") + " | " + (b.getBookSize() + 1023) / 1024 + "KB | "
                + (b.getBookScore() > 0 ? (int) b.getBookScore() + "金币" : "免费") + (b.isVip() ? " | VIP" : ""));
        descView.setText(b.getBookDesc());
        ImageLoaderUtil.displayBookCover(b.getGenericBookCoverURL(), b, coverView);
        updateButtons();
    }

    /** 完结的免费书整本下载; 连载或收费的书在线阅读 (先下载免费章节) */
    private boolean isOnlineRead(Book b)
    {
        // Example: a finished (status 0) book costing 0 is downloaded whole; a serial, or one
        // costing any coins, is read online.
        return b.getWritestatus() != 0 || b.getBookScore() > 0;
    }

    private void updateButtons()
    {
        collectView.setText(collected ? "取消收藏" : "收藏");
        // Order of labels: a shelf copy wins over a running download, which wins over the offer to
        // read or download.
        if (shelfBook != null)
        {
            readView.setText("开始阅读");
        }
        else if (downloading)
        {
            readView.setText("下载中...");
        }
        else
        {
            // Before the book data arrives the label is 免费下载, though taps do nothing until book is
            // set.
            readView.setText(book != null && isOnlineRead(book) ? "免费试读" : "免费下载");
        }
    }

    @Override
    public void onClick(View v)
    {
        if (v == collectView)
        {
            // The task asks for the opposite of the current state; the local flag is updated from
            // isCollect() only after success.
            new BookCollectTask(this, bookId, !collected)
            {
                @Override
                protected void onSuccess(Object t) throws Exception
                {
                    // A false result leaves the flag and label as they were, with no message.
                    if ((Boolean) t)
                    {
                        collected = isCollect();
                        ToastUtil.show(BookDetailsActivity.this, collected ? "收藏成功" : "取消收藏成功");
                        updateButtons();
                    }
                }
            }.execute();
        }
        else if (shelfBook != null)
        {
            startActivity(BookReadingActivityNew.newIntent(this, shelfBook));
        }
        else if (book != null && !downloading)
        {
            if (isOnlineRead(book))
            {
                readOnline();
            }
            else
            {
                // downloading is set before the event is sent, so a second tap cannot send another
                // download.
                downloading = true;
                updateButtons();
                BookDownloadRoboTask.sendDownloadEvent(this, new DownloadWatcher(), book);
            }
        }
    }

    /** 免费章节下载后打开阅读 */
    private void readOnline()
    {
        new DownloadOnLineFreeBookTask(this, book, "", "")
        {
            @Override
            protected void onSuccess(Object ok) throws Exception
            {
                // A clone is marked ONLINE and FROM_DOWNLOAD and becomes the shelf copy, so later
                // taps open it directly while book keeps the detail data.
                Book b = book.clone();
                b.setBookFormat(Book.BookType.ONLINE.name());
                b.setBookFrom(Book.FROM_DOWNLOAD);
                shelfBook = b;
                updateButtons();
                startActivity(BookReadingActivityNew.newIntent(BookDetailsActivity.this, b));
            }
        }.execute();
    }

    /** 下载进度显示在按钮上; 完成后可阅读, 失败时提示原因 */
    private class DownloadWatcher extends BaseDownloadWatcher<Book>
    {
        @Override
        public void onSuccess(String taskId, final Book result)
        {
            // Watcher callbacks post their work with runOnUiThread because they change views and
            // may arrive off the main thread.
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    downloading = false;
                    shelfBook = result;
                    updateButtons();
                    ToastUtil.show(BookDetailsActivity.this, "《" + result.getBookTitle() + "》已下载到书架");
                }
            });
        }

        @Override
        public void onError(String taskId, final Throwable error)
        {
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    downloading = false;
                    updateButtons();
                    ToastUtil.show(BookDetailsActivity.this, "下载失败," + ExceptionUtil.getErrorMessage(error));
                }
            });
        }

        @Override
        public void onProgressUpdate(String taskId, final Task.Progress progress)
        {
            // A scale of 0 or less is skipped, so the label keeps 下载中... until real progress
            // arrives.
            if (progress.getScale() > 0)
            {
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        readView.setText("下载中 " + progress.getScale() + "%");
                    }
                });
            }
        }

        @Override
        public void onCanceled(String taskId)
        {
            // A cancel is handled as an error with the message 已取消, which also clears downloading.
            onError(taskId, new Exception("已取消"));
        }

        @Override
        public boolean isDisabled()
        {
            // Once the activity is destroyed the watcher reports itself disabled.
            return isSelfDestoryed();
        }
    }
}
