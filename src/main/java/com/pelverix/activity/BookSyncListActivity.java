/*
 * Shows the user's synced bookshelf under a header that holds the book count, the last sync time
 * and a sort selector, and lets the user start a sync. Loading runs as a chain of tasks: loadBooks
 * fills the adapter, its onFinally starts loadReadRecords, and that task's success re-sorts the
 * list by the current sortType using each book's last read time. syncBooks refreshes the sync time
 * label and then calls loadBooks in its onFinally, so the whole chain runs again. The sort popup's
 * three options come back through onClick, which rewrites the header label and calls sortBooks
 * with 1, 2 or 4.
 */
package com.pelverix.activity;

import android.accounts.OperationCanceledException;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.ui.adapter.AdapterEntity;
import com.core.sdk.ui.adapter.AdapterItem;
import com.core.sdk.ui.listview.PullToRefreshListView;
import com.core.sdk.utils.ScreenUtil;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.R;
import com.pelverix.adapter.BookListAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.core.ReadRecord;
import com.pelverix.holder.BookListStatus;
import com.pelverix.model.Book;
import com.pelverix.model.ProgressSyncDate;
import com.pelverix.model.UpdateProgressParam;
import com.pelverix.task.ProgressSyncDateLoadTask;
import com.pelverix.task.ReadRecordAllListLoadTask;
import com.pelverix.task.UpdateProgressParamLoadTask;
import com.pelverix.task.UpdateProgressTask;
import com.pelverix.util.BookComparator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * 书架同步界面
 */
public class BookSyncListActivity extends SupperActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    @InjectView(R.id.fg_book_list_all_lv)
    PullToRefreshListView listView;


    BookListAdapter adapter = null;

    private View syncLayout;

    private TextView bookCountView;

    private TextView syncTimeView;

    private TextView sortMethodView;

    /**
     * Current sort key passed to BookComparator. The value 1 matches the initial "按书名排序" label set
     * in initHeader, and sortBooks updates it so that later reloads keep the user's last choice.
     */
    private int sortType = 1;

    public static Intent newIntent(Context context) {
        return new Intent(context, BookSyncListActivity.class);
    }


    @Override
    protected int getContentView() {
        return R.layout.fg_user_new;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        return new ActionBarMenu("我的同步");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initHeader runs before any task starts, because the task callbacks write into
        // bookCountView and syncTimeView.
        initHeader();
        listView.setOnItemClickListener(this);
        adapter = new BookListAdapter(this);
        listView.setAdapter(adapter);
        loadBooks();

        // The sync date load does not depend on the book chain and only fills syncTimeView.
        loadSyncDate();

    }

    private void initHeader(){
        View headerView=LayoutInflater.from(this).inflate(R.layout.item_user_center_new_header_2,null);
        syncLayout=headerView.findViewById(R.id.item_user_center_new_sync_layout);
        bookCountView= (TextView) headerView.findViewById(R.id.item_user_center_new_header_2_book_count_tv);
        syncTimeView= (TextView) headerView.findViewById(R.id.item_user_center_new_header_2_sync_time);
        sortMethodView= (TextView) headerView.findViewById(R.id.item_user_center_new_header_2_sort_method);

        syncLayout.setOnClickListener(this);
        sortMethodView.setOnClickListener(this);

        sortMethodView.setText("按书名排序");

        // Adding this header shifts row positions, which onItemClick corrects through
        // getHeaderViewsCount.
        listView.addHeaderView(headerView);

    }


    @Override
    public void onClick(View v) {

        // Header views are matched by reference. Popup options are matched by id, because
        // showSortPopup inflates new popup views on every call.
        if(v==syncLayout){
            syncBooks(true);
        }else if(v==sortMethodView){
            showSortPopup(sortMethodView);
        }else if(v.getId()==R.id.popup_book_sort_tv_sort_title){
            dismissPopupWindow();
            String sortMethod= ((TextView) v).getText().toString();
            sortMethodView.setText(sortMethod);
            sortBooks(1);
        }else if(v.getId()==R.id.popup_book_sort_tv_sort_author){
            dismissPopupWindow();
            String sortMethod= ((TextView) v).getText().toString();
            sortMethodView.setText(sortMethod);
            sortBooks(2);
        }else if(v.getId()==R.id.popup_book_sort_tv_sort_readed_time){
            dismissPopupWindow();
            String sortMethod= ((TextView) v).getText().toString();
            sortMethodView.setText(sortMethod);
            sortBooks(4);
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps on the header give a negative pos and are ignored, as are positions past the
        // adapter's end.
        int pos=position-listView.getHeaderViewsCount();
        if(pos<0||pos>=adapter.getCount()){
            return;
        }
        // showBooks and sortBooks add only Book objects, so this cast holds for every row.
        Book book= (Book) adapter.getItem(pos).getData();
        startActivity(BookDetailsActivity.newIntentById(this, book.getBookID(), book.getBookTitle()));
    }



    /**
     * 加载书籍列表
     */
    private void loadBooks() {
        // Each call builds a new task. Its onFinally chains into loadReadRecords so the list can
        // be sorted by read time.
        new UpdateProgressParamLoadTask(this) {
            @Override
            protected void onSuccess(List<Book> books) throws Exception {
                showBooks(books);
            }

            /**
             * 显示书籍列表
             */
            protected void showBooks(List<Book> books) throws Exception {
                adapter.clearItems();
                if (books == null || books.size() == 0) {
                    bookCountView.setText("0本");
                    // Only the empty case redraws here. A non-empty list is redrawn by sortBooks,
                    // which is reached through onFinally and loadReadRecords.
                    adapter.notifyDataSetChanged();
                    return;
                }
                bookCountView.setText(books.size()+"本");
                for (Book book : books) {
                    adapter.addItem(book, new BookListStatus(false, false));
                }


            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                if (e instanceof OperationCanceledException) {
                    // A cancelled operation closes the screen instead of showing the "同步失败" toast.
                    BookSyncListActivity.this.finish();
                } else {
                    ToastUtil.show(BookSyncListActivity.this.getApplicationContext(), "同步失败");
                }
            }

            @Override
            protected void onFinally() throws RuntimeException {
                loadReadRecords();
            }
        }.execute();
    }

    /**
     * 加载阅读记录
     */
    private void loadReadRecords() {

        new ReadRecordAllListLoadTask(this) {

            @Override
            protected void onSuccess(List<ReadRecord> recs) throws Exception {
                onRecordsLoaded(recs);
            }

            /**
             * 阅读记录文件加载成功
             */
            protected void onRecordsLoaded(List<ReadRecord> recs) throws Exception {
                // Sorting is skipped when no books are loaded. Otherwise the current sortType is
                // reapplied, and each book's last read time is looked up through
                // ReadRecordAllListLoadTask.getRecord.
                if (adapter != null && adapter.getCount() > 0) {
                    sortBooks(sortType);
                }

            }

        }.execute();

    }

    /**
     * 同步书架
     *
     * @param isLoop 是否显示进度框
     */
    private void syncBooks(boolean isLoop) {
        // isLoop only decides whether the dialog appears; onFinally calls closeProgressDialog in
        // both cases.
        if(isLoop){
            showProgressDialog("同步中...");
        }
        if(syncLayout!=null){
            // The sync row stays unclickable until onFinally, so a second tap cannot start another
            // sync while this one runs.
            syncLayout.setClickable(false);
        }
        new UpdateProgressTask(this) {
            @Override
            protected void onSuccess(List<UpdateProgressParam> progressParams) throws Exception {
                onBooksSynced(progressParams);
            }
            protected void onBooksSynced(List<UpdateProgressParam> progressParams) throws Exception {
                // The date string goes through showSyncTime, which replaces the epoch value with a
                // "never synced" label.
                String syncDate=getLastSyncDate();
                showSyncTime(syncDate);
                ToastUtil.show(getContext(), "同步成功");
            }

            @Override
            protected void onFinally() throws RuntimeException {
                BookSyncListActivity.this.closeProgressDialog();
                if(syncLayout!=null){
                    syncLayout.setClickable(true);
                }
                // Reloading here refreshes the shelf after the sync by running loadBooks,
                // loadReadRecords and sortBooks again.
                loadBooks();
            }
        }.execute();
    }

    /**
     * 排序书籍
     * @param type
     *          1：根据书籍名称排序
     *          2：按书籍作者排序
     *          4：按阅读时间排序
     */
    @SuppressLint("SimpleDateFormat")
    private void sortBooks(int type) {

        // The sort works on a separate list of the adapter's Book objects; the adapter is cleared
        // only after this list is built and sorted.
        List<Book> list = new ArrayList<Book>();
        ArrayList<AdapterItem<AdapterEntity, BookListStatus>> items = adapter.getItems();
        AdapterItem<AdapterEntity, BookListStatus> item;
        Book b;
        ReadRecord rec;

        // One formatter is created per call and reused for every record. Its pattern must match
        // the stored last-read time strings, or parsing fails.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        for (int i = 0; i < items.size(); i++) {
            item = items.get(i);
            // Null items and items without data are skipped, so they are absent from the rebuilt
            // list.
            if (item == null || item.getData() == null) {
                continue;
            }
            b = (Book) item.getData();
            rec = ReadRecordAllListLoadTask.getRecord(b.getBookID());
            if (rec != null) {
                try {
                    // A parse failure is only printed, and the book keeps whatever lastReadTime it
                    // already had for the sort.
                    b.setLastReadTime(format.parse(rec.getLastReadTime()).getTime());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Books without a read record get 0, so read-time sorting has a value for every
                // book and all unread books compare equal.
                b.setLastReadTime(0L);
            }
            list.add(b);

        }

        Collections.sort(list, new BookComparator(type));

        adapter.clearItems();

        for (Book book : list) {
            adapter.addItem(book, new BookListStatus(false, false));
        }

        // Stored after the rebuild, so later runs of onRecordsLoaded reapply the same order.
        this.sortType=type;

        adapter.notifyDataSetChanged();

    }

    /**
     * 显示同步时间
     */
    private void showSyncTime(String syncDateStr){

        // The epoch timestamp marks a shelf that was never synced and is replaced by "未同步过"; trim
        // lets the match succeed even with surrounding spaces.
        if (syncDateStr != null && syncDateStr.trim().equals("1970-01-01 00:00:00")) {
            syncDateStr = "未同步过";
        }
        syncTimeView.setText("最后同步时间:" + syncDateStr);

    }

    /**
     * 加载最后一次书架同步时间
     */
    private void loadSyncDate(){
        new ProgressSyncDateLoadTask(this) {
            @Override
            protected void onSuccess(ProgressSyncDate syncDate) throws Exception {
                onSyncDateLoaded(syncDate);
            }

            protected void onSyncDateLoaded(ProgressSyncDate syncDate) throws Exception {
                // The displayed text comes from getSyncDateStr on the task; the ProgressSyncDate
                // argument itself is not read.
                String syncDateStr = getSyncDateStr();
                showSyncTime(syncDateStr);
            }
        }.execute();
    }





    /**
     * 显示排序Popup
     */
    private void showSortPopup(View hook) {
        // Any popup still open is dismissed and replaced further below.
        preparePopupWindow();
        View view = inflater.inflate(R.layout.popup_book_sort_v2, null);
        TextView sortTitle = (TextView) view.findViewById(R.id.popup_book_sort_tv_sort_title);
        TextView sortAuthor = (TextView) view.findViewById(R.id.popup_book_sort_tv_sort_author);
        TextView sortReadedTime = (TextView) view.findViewById(R.id.popup_book_sort_tv_sort_readed_time);
        View downloadedTime = view.findViewById(R.id.popup_book_sort_tv_sort_download_time);
        sortTitle.setOnClickListener(this);
        sortAuthor.setOnClickListener(this);
        sortReadedTime.setOnClickListener(this);
        // The download-time option is hidden, so only title, author and read time can be chosen
        // here.
        downloadedTime.setVisibility(View.GONE);
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        // The popup wraps its content and is focusable, and the background drawable set below
        // lets outside touches and the back key dismiss it.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A tap on the popup's own background, outside the three options, also dismisses it.
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismissPopupWindow();
            }
        });
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        // Offset of 3dp below the sort label, converted to pixels for the screen density.
        int y = ScreenUtil.dip2px(this, 3.0F);
        popupWindow.showAsDropDown(hook, 0, y);

    }
}
