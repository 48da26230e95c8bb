/*
 * Runs the text reader. Once the CurlView has a real laid-out size, a BaseReaderHelper paginates
 * the book at that size, restores the saved read record and note positions, and hands pages to the
 * CurlView. The view reports flips, center taps and finished loads back through
 * UserActionListener, and each flip or pause saves the position of the shown page. Missing online
 * chapters arrive as exceptions in handleException, which downloads free or bought chapters and
 * sends paid ones to a purchase screen whose result returns through onActivityResult. Static
 * fields keep the reading style, the bought chapter IDs and refreshed chapter lists across reader
 * instances.
 */
package com.pelverix.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;

import com.core.sdk.utils.ExceptionUtil;
import com.core.sdk.utils.ToastUtil;
import com.google.inject.Inject;
import com.pelverix.R;
import com.pelverix.base.SupperActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.core.ChapterInfo;
import com.pelverix.core.NotDownloadExceptionHandler;
import com.pelverix.core.PageInfo;
import com.pelverix.core.ReadRecord;
import com.pelverix.core.ReaderStyle;
import com.pelverix.core.UserActionListener;
import com.pelverix.core.old.BaseReaderHelper;
import com.pelverix.core.old.YLShowable;
import com.pelverix.core.wdiget.CurlView;
import com.pelverix.core.wdiget.SelectionView;
import com.pelverix.db.BookDao;
import com.pelverix.db.DBHelper;
import com.pelverix.db.PageInfoPositionRecordDao;
import com.pelverix.db.ReadRecordDao;
import com.pelverix.exception.NotCanAutoDownloadException;
import com.pelverix.model.Book;
import com.pelverix.model.Bookmark;
import com.pelverix.model.FontStyle;
import com.pelverix.model.OnLineChapterInfo;
import com.pelverix.model.PageInfoPositionRecord;
import com.pelverix.model.User;
import com.pelverix.service.SettingService;
import com.pelverix.task.BaseDownloadWatcher;
import com.pelverix.task.ChapterDownloadTask;
import com.pelverix.util.PDFReaderUtilNew;
import com.pelverix.util.PathUtil;
import com.pelverix.util.ShareRefrenceUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import roboguice.inject.InjectView;

/**
 * 阅读页: 书的文字由 BaseReaderHelper 排版分页, CurlView 翻页; 点中间出菜单 (目录, 书签, 字体, 字号);
 * 长按一行加笔记; 每次翻页与离开时保存阅读进度. 在线书缺的章节: 免费或已购的下载, 收费的去购买.
 */
public class BookReadingActivityNew extends SupperActivity implements UserActionListener, NotDownloadExceptionHandler,
        View.OnClickListener
{
    /**
     * Request codes that onActivityResult uses to tell the contents, font and purchase screens
     * apart.
     */
    private static final int REQ_DIR = 1, REQ_FONT = 2, REQ_BUY = 3;

    /**
     * Shared by every reader instance and volatile, so a style set from another thread is seen at
     * its next use. Font changes mutate this object in place rather than replacing it.
     */
    private static volatile ReaderStyle readerStyle = new ReaderStyle();

    /** 当前在线书已购买的章节ID */
    private static final Map<String, String> boughtChapters = new ConcurrentHashMap<String, String>();

    /**
     * The book that boughtChapters belongs to. onCreate clears the set whenever a different book
     * opens, so one book's bought IDs are not matched against another's.
     */
    private static String boughtBookId;

    /** 目录页刷新后的章节, 回到阅读页时换上 */
    private static final Map<String, List<ChapterInfo>> updatedChapters = new ConcurrentHashMap<String, List<ChapterInfo>>();

    @InjectView(R.id.act_book_reading_curl_view)
    CurlView curlView;

    @InjectView(R.id.act_book_reading_sel_view)
    SelectionView selView;

    @InjectView(R.id.act_book_reading_menu)
    View menuLayout;

    @Inject
    BookDao bookDao;

    @Inject
    ReadRecordDao readRecordDao;

    @Inject
    PageInfoPositionRecordDao recordDao;

    @Inject
    DBHelper dbHelper;

    private Book book;

    private BaseReaderHelper helper;

    private boolean longPressed;

    /** 等待购买的收费章节 */
    private OnLineChapterInfo pendingBuyChapter;

    public static Intent newIntent(Context context, Book book)
    {
        Intent intent = new Intent(context, BookReadingActivityNew.class);
        intent.putExtra("book", book);
        return intent;
    }

    /**
     * A null style is ignored, so the shared style reference is never cleared.
     */
    public static void setReaderStyle(ReaderStyle style)
    {
        if (style != null)
        {
            readerStyle = style;
        }
    }

    public static boolean isChapterBought(String chapterId)
    {
        // A null ID counts as not bought; the check comes first because ConcurrentHashMap rejects
        // null keys.
        return chapterId != null && boughtChapters.containsKey(chapterId);
    }

    public static void markChapterBought(String chapterId)
    {
        // The ID is stored as both key and value, and only the key is read. It must not be null,
        // because ConcurrentHashMap throws on null keys.
        boughtChapters.put(chapterId, chapterId);
    }

    public static void setBoughtChapters(HashMap<String, String> chapters)
    {
        // Replaces the whole set rather than merging into it.
        boughtChapters.clear();
        boughtChapters.putAll(chapters);
    }

    /**
     * The list waits until the next onActivityResult for that book removes and applies it. A later
     * call for the same book overwrites an earlier one, and null arguments are dropped.
     */
    public static void updateChapterList(String bookId, List<ChapterInfo> chapters)
    {
        if (bookId != null && chapters != null)
        {
            updatedChapters.put(bookId, chapters);
        }
    }

    @Override
    protected int getContentView()
    {
        return R.layout.act_book_reading;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The intent's copy is replaced by the shelf's stored Book when one exists. A failed
        // lookup just keeps the intent's copy.
        book = (Book) getIntent().getSerializableExtra("book");
        try
        {
            Book shelfBook = bookDao.getBook(book.getBookID());
            if (shelfBook != null)
            {
                book = shelfBook;
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        // Bought chapters are tracked for one book at a time, so opening another book resets them.
        if (!book.getBookID().equals(boughtBookId))
        {
            boughtChapters.clear();
            boughtBookId = book.getBookID();
        }
        // PDF books go to the PDF plugin, and the activity then finishes whether or not opening
        // succeeded. The rest of setup therefore runs only for text books.
        if (book.getBookType() == Book.BookType.PDF || book.getBookType() == Book.BookType.PDFV2)
        {
            try
            {
                String path = book.isImportedBook() ? book.getTmpImportFilePath() : PathUtil.getBookFilePath(book);
                PDFReaderUtilNew.openBook(this, SupperApplication.getPluginHost().getSystemBundleContext(), path, book);
            } catch (Exception e)
            {
                ToastUtil.show(this, "打开PDF失败," + ExceptionUtil.getErrorMessage(e));
            }
            finish();
            return;
        }
        curlView.setmUserActionListener(this, this);
        // Long presses are detected alongside the curl view's own touch handling; a long press
        // adds a note at the pressed height.
        final GestureDetector detector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener()
        {
            @Override
            public void onLongPress(MotionEvent e)
            {
                longPressed = true;
                addNote(e.getY());
            }
        });
        curlView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Each new touch clears the flag, so only the gesture that long-pressed has its
                // remaining events withheld from the curl view and does not turn a page.
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    longPressed = false;
                }
                detector.onTouchEvent(event);
                if (!longPressed)
                {
                    curlView.onTouch(v, event);
                }
                // Returning true keeps this listener receiving the gesture's later events.
                return true;
            }
        });
        for (int id : new int[]{R.id.act_book_reading_menu_dir, R.id.act_book_reading_menu_mark, R.id.act_book_reading_menu_font,
                R.id.act_book_reading_menu_smaller, R.id.act_book_reading_menu_bigger})
        {
            findViewById(id).setOnClickListener(this);
        }
        // Pagination needs the view's real size, which is known only after layout. The listener
        // removes itself at the first non-zero size, so the book opens once.
        curlView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                if (curlView.getWidth() > 0 && curlView.getHeight() > 0)
                {
                    curlView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    openBook(curlView.getWidth(), curlView.getHeight());
                }
            }
        });
    }

    /** 按页面大小排版, 回到上次读到的位置, 显示 */
    private void openBook(int width, int height)
    {
        try
        {
            // A failure while building the helper or reading the saved records shows a toast and
            // closes the reader before the view ever gets the helper.
            helper = new BaseReaderHelper(this, book, width, height, readerStyle);
            ReadRecord record = readRecordDao.getReadRecord(book.getBookID());
            if (record != null)
            {
                helper.restoreReadRecord(record);
            }
            // Note positions live in static state on the helper, so the previous book's records
            // are cleared before this book's are added.
            BaseReaderHelper.clearPageInfoPositionRecords();
            BaseReaderHelper.addPageInfoPositionRecords(recordDao.getRecordsByBookId(book.getBookID()));
        } catch (Exception e)
        {
            ToastUtil.show(this, "打开书籍失败," + ExceptionUtil.getErrorMessage(e));
            finish();
            return;
        }
        ShareRefrenceUtil.setLastReadBookId(book.getBookID());
        curlView.setmBaseReaderHelper(helper, selView);
        reload();
    }

    /**
     * Loads the current page from the helper's position. Because this runs on the UI thread, a
     * missing paid chapter opens the purchase screen at once rather than waiting for a second
     * miss.
     */
    private void reload()
    {
        try
        {
            curlView.loadCurPageInfoByFirst();
        } catch (Exception e)
        {
            handleException(e);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        curlView.onResume();
        curlView.onSelfResume();
    }

    @Override
    protected void onPause()
    {
        // Progress is saved first on every pause, so leaving the screen keeps the shown page.
        saveProgress();
        curlView.onSelfPause();
        curlView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy()
    {
        // The view is destroyed only when a helper was created. PDF books finish before one exists
        // and skip this step.
        if (helper != null)
        {
            curlView.destory();
        }
        super.onDestroy();
    }

    /** 当前显示的页的进度 */
    private void saveProgress()
    {
        // Nothing is saved before a book is open or while no page is shown. The helper turns the
        // page's position record into a ReadRecord for SettingService.
        PageInfo page = helper == null ? null : curlView.getCurPageInfo();
        if (page != null)
        {
            SettingService.sendSaveReadRecord(helper.toReadRecord(page.getPositionRecord()), this);
        }
    }

    @Override
    public void onPrePageFlipped()
    {
        // Clears any note highlight left over from the previous page.
        selView.reDraw(null);
        saveProgress();
    }

    @Override
    public void onNextPageFlipped()
    {
        selView.reDraw(null);
        saveProgress();
    }

    @Override
    public void onCenterTap()
    {
        menuLayout.setVisibility(menuLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onFrameEnd(long costTime)
    {
    }

    /** 加载时点的翻页, 加载完后补上 */
    @Override
    public void onLoadFinished(final boolean isNext)
    {
        // The deferred flip is posted to the UI thread because it feeds synthetic touches into the
        // view.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                turnPage(isNext);
            }
        });
    }

    /** 点一下页面右侧 (下一页) 或左侧 (上一页) */
    private void turnPage(boolean next)
    {
        // Ignores callbacks that arrive before the book opens or while the activity is closing.
        if (helper == null || isFinishing())
        {
            return;
        }
        long t = SystemClock.uptimeMillis();
        // The synthetic tap lands at mid-height, at 90% of the width for next or 10% for previous.
        // For example, a 1080-wide view is tapped at x=972 or x=108.
        float x = curlView.getWidth() * (next ? 0.9f : 0.1f), y = curlView.getHeight() / 2f;
        // A DOWN and an UP with the same timestamp make one tap, and each event is recycled after
        // use.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
        {
            MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
            curlView.onTouch(curlView, e);
            e.recycle();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Volume keys turn pages, down for next and up for previous. They are consumed, so the
        // volume does not change.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP)
        {
            turnPage(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v)
    {
        // Menu buttons do nothing until a page is shown, because every action needs the current
        // position.
        PageInfo page = helper == null ? null : curlView.getCurPageInfo();
        if (page == null)
        {
            return;
        }
        int id = v.getId();
        if (id == R.id.act_book_reading_menu_dir)
        {
            startActivityForResult(BookDirActivity.newIntent(this, book, page.getPositionRecord().getChapterIndex()), REQ_DIR);
        }
        else if (id == R.id.act_book_reading_menu_mark)
        {
            addBookmark(page);
        }
        else if (id == R.id.act_book_reading_menu_font)
        {
            startActivityForResult(FontStyleActivity.newIntent(this), REQ_FONT);
        }
        else
        {
            // Font size steps by 2 and is clamped to 12..36. For example, 35 with bigger becomes
            // 37 and is clamped to 36.
            int size = readerStyle.getFontSize() + (id == R.id.act_book_reading_menu_bigger ? 2 : -2);
            readerStyle.setFontSize(Math.max(12, Math.min(36, size)));
            applyStyle();
        }
        // The menu hides after any action.
        menuLayout.setVisibility(View.GONE);
    }

    private void addBookmark(PageInfo page)
    {
        PageInfoPositionRecord r = page.getPositionRecord();
        // The bookmark keeps at most the first 40 trimmed characters of the page as its preview. A
        // page with no text gives an empty preview.
        String text = page.getText() == null ? "" : page.getText().trim();
        Bookmark mark = new Bookmark(book.getBookID(), r.getChapterIndex(), r.getChapterTitle(), r.getStartShowableIndex(),
                r.getStartIndexOfShowable(), text.substring(0, Math.min(40, text.length())));
        try
        {
            dbHelper.getDao(Bookmark.class).create(mark);
            ToastUtil.show(this, "已添加书签");
        } catch (Exception e)
        {
            ToastUtil.show(this, "添加书签失败");
        }
    }

    /** 长按的那一行加一条笔记 */
    private void addNote(float y)
    {
        PageInfo page = helper == null ? null : curlView.getCurPageInfo();
        if (page == null)
        {
            return;
        }
        final PageInfoPositionRecord pr = page.getPositionRecord();
        int line = -1;
        // Scans only the page's shown line range, also bounded by the list size, for a line whose
        // band from top to top plus line height contains the press. If bands overlap, the last
        // match wins.
        for (int i = pr.getStartShowableIndex(); i <= pr.getEndShowableIndex() && i < page.getShowables().size(); i++)
        {
            YLShowable s = page.getShowables().get(i);
            if (y >= s.getTop() && y < s.getTop() + page.getLineHeight())
            {
                line = i;
            }
        }
        // A press between lines or below the last one adds nothing.
        if (line < 0)
        {
            return;
        }
        final YLShowable s = page.getShowables().get(line);
        // The note covers the whole line, from character 0 to the line's length. It gets a random
        // UUID as its record id and stores action type 1.
        final PageInfoPositionRecord note = new PageInfoPositionRecord(pr.getChapterIndex(), line, 0, line, s.getText().length());
        note.setRid(UUID.randomUUID().toString());
        note.setBook(book);
        note.setChapterTitle(pr.getChapterTitle());
        note.setOriginalText(s.getText());
        note.setActionType(1);
        // Highlights the line while the dialog is open. Cancel clears the highlight, while saving
        // leaves it drawn.
        selView.reDraw(note);
        final EditText input = new EditText(this);
        input.setHint("写下你的想法");
        new AlertDialog.Builder(this).setTitle("添加笔记").setView(input).setNegativeButton("取消", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                selView.reDraw(null);
            }
        }).setPositiveButton("保存", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                note.setRemarksText(input.getText().toString());
                note.setLastModifyTime(System.currentTimeMillis());
                // Only a successful save adds the note to the helper's static note records.
                if (recordDao.saveOrUpdateRecord(note))
                {
                    BaseReaderHelper.addPageInfoPositionRecords(Collections.singletonList(note));
                    ToastUtil.show(BookReadingActivityNew.this, "已保存笔记");
                }
            }
        }).show();
    }

    /** 版式改变: 保持当前位置重排 */
    private void applyStyle()
    {
        // The position is captured from the old layout before the style changes, then restored
        // after the helper re-lays out. With a bigger font, for example, the same chapter and line
        // can land on a different page.
        PageInfo page = curlView.getCurPageInfo();
        ReadRecord record = page == null ? null : helper.toReadRecord(page.getPositionRecord());
        helper.setReaderStyle(readerStyle);
        if (record != null)
        {
            helper.restoreReadRecord(record);
        }
        // The style is persisted and the current page reloaded.
        SettingService.sendSaveReaderStyle(readerStyle, this);
        reload();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (helper == null)
        {
            return;
        }
        // Chapter lists refreshed by the contents screen are applied on return from any request,
        // even a cancelled one. Each is removed as it is taken, so it is applied once.
        List<ChapterInfo> chapters = updatedChapters.remove(book.getBookID());
        if (chapters != null)
        {
            helper.setChapters(chapters);
        }
        if (resultCode != RESULT_OK || data == null)
        {
            return;
        }
        if (requestCode == REQ_FONT)
        {
            // The font screen returns the chosen FontStyle under "data"; its id and font path go
            // into the shared style.
            FontStyle fs = (FontStyle) data.getSerializableExtra("data");
            readerStyle.setFontStyleId(fs.getId());
            readerStyle.setFontPath(fs.getFontPath());
            applyStyle();
        }
        else if (requestCode == REQ_BUY && pendingBuyChapter != null)
        {
            // A confirmed purchase marks the chapter bought before downloading it, so later misses
            // for that chapter download instead of asking again.
            markChapterBought(pendingBuyChapter.getId());
            downloadChapter(pendingBuyChapter);
            pendingBuyChapter = null;
        }
        else if (requestCode == REQ_DIR)
        {
            PageInfoPositionRecord note = null;
            // The contents screen answers by intent action: a chapter index, a bookmark, or a
            // note. A bookmark becomes a zero-length range at its saved position.
            if ("ACTION_BOOK_DIR".equals(data.getAction()))
            {
                helper.gotoChapter(data.getIntExtra("index", 0));
            }
            else if ("ACTION_BOOK_MARK".equals(data.getAction()))
            {
                Bookmark m = (Bookmark) data.getSerializableExtra("data");
                helper.restorePosition(new PageInfoPositionRecord(m.getChapterIndex(), m.getShowableIndex(), m.getIndexOfShowable(),
                        m.getShowableIndex(), m.getIndexOfShowable()));
            }
            else if ("ACTION_BOOK_NOTE".equals(data.getAction()))
            {
                note = (PageInfoPositionRecord) data.getSerializableExtra("data");
                helper.restorePosition(note);
            }
            // After the jump the page reloads and the note is drawn; note is null for chapters and
            // bookmarks, which clears any highlight. The new position is then saved.
            reload();
            selView.reDraw(note);
            saveProgress();
        }
    }

    /** 在线书的章节未下载: 免费或已购的下载; 收费的去购买 (预取下一页时先提示, 再翻页时购买) */
    @Override
    public void handleException(final Exception e)
    {
        // An exception raised off the main thread is treated as a prefetch miss and posted to the
        // UI thread. One raised on the main thread is handled at once as a miss for the page being
        // turned to.
        if (Looper.myLooper() != Looper.getMainLooper())
        {
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    handleMissingChapter(e, true);
                }
            });
        }
        else
        {
            handleMissingChapter(e, false);
        }
    }

    private void handleMissingChapter(Exception e, boolean prefetch)
    {
        // Anything other than a missing-chapter exception that carries its chapter is only shown
        // as a toast.
        if (!(e instanceof NotCanAutoDownloadException) || ((NotCanAutoDownloadException) e).getChapter() == null)
        {
            ToastUtil.show(this, ExceptionUtil.getErrorMessage(e));
            return;
        }
        OnLineChapterInfo chapter = ((NotCanAutoDownloadException) e).getChapter();
        // Free chapters (coin 0 or less) and bought ones download straight away.
        if (chapter.getCoin() <= 0 || isChapterBought(chapter.getId()))
        {
            downloadChapter(chapter);
        }
        else if (!prefetch || (pendingBuyChapter != null && pendingBuyChapter.getId().equals(chapter.getId())))
        {
            // A paid chapter opens the purchase screen when the miss is for the shown page, or
            // when a prefetch hits the chapter already pending. For example, prefetching chapter 5
            // the first time only toasts, and the next miss for chapter 5 opens the purchase
            // screen.
            pendingBuyChapter = chapter;
            startActivityForResult(SignleBuyActivity.createIntent(this, book, chapter), REQ_BUY);
        }
        else
        {
            // The first prefetch miss only remembers the chapter and warns, so the purchase screen
            // does not pop up before the reader turns the page.
            pendingBuyChapter = chapter;
            ToastUtil.show(this, "下一章《" + chapter.getName() + "》为收费章节,继续翻页购买");
        }
    }

    private void downloadChapter(OnLineChapterInfo chapter)
    {
        User user = ShareRefrenceUtil.getUser();
        // With no saved user, the user ID and getLgaxy values are passed as empty strings.
        ChapterDownloadTask.enqueueDownload(this, new ChapterWatcher(), chapter, user == null ? "" : user.getUserID(),
                user == null ? "" : user.getLgaxy(), "", book.getBookID());
    }

    /** 章节下载完: 重新显示当前页 (并预取下一页) */
    private class ChapterWatcher extends BaseDownloadWatcher<Object>
    {
        @Override
        public void onSuccess(String taskId, Object result)
        {
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    if (!isFinishing())
                    {
                        try
                        {
                            // Reloading after a download can raise the next missing chapter, which
                            // goes back through handleException.
                            curlView.loadCurPageInfo();
                        } catch (Exception e)
                        {
                            handleException(e);
                        }
                    }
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
                    ToastUtil.show(BookReadingActivityNew.this, "章节下载失败," + ExceptionUtil.getErrorMessage(error));
                }
            });
        }

        @Override
        public boolean isDisabled()
        {
            // The watcher reports itself disabled once the activity is finishing.
            return isFinishing();
        }
    }
}
