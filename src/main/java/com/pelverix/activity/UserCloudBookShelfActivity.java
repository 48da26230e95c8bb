/*
 * Shows the current user's cloud bookshelf: a list of books with a count, the last sync time, a
 * sync button and a retry button shown when the list is empty. Each book-list load is followed by
 * a load of all read records, after which the books are re-sorted using the stored sortType, so a
 * chosen order survives reloads. Syncing runs UpdateProgressTask, refreshes the sync time and then
 * reloads the list whether or not it succeeded. The action-bar sort entry opens a popup whose two
 * text views choose ordering by title (1) or by last read time (4).
 */
package com.pelverix.activity;

import android.accounts.OperationCanceledException;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.ui.adapter.AdapterItem;
import com.core.sdk.utils.ScreenUtil;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.R;
import com.pelverix.adapter.UserCloudBookShelfAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.core.ReadRecord;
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
 * 用户云书架页面
 */
public class UserCloudBookShelfActivity extends SupperActivity implements View.OnClickListener,View.OnLongClickListener,AdapterView.OnItemClickListener {

    /**
     * 最后同步时间
     */
    @InjectView(R.id.act_user_cloud_bf_last_time)
    TextView lastTimeView;

    /**
     * 本地同步按钮布局
     */
    @InjectView(R.id.act_user_cloud_bf_synchronous_layout)
    LinearLayout syncLayout;

    /**
     * 刷新按钮
     */
    @InjectView(R.id.act_user_cloud_refresh)
    ImageView refreshView;

    /**
     * Shows the book total, for example "共3本" after a load returning three books.
     */
    @InjectView(R.id.act_user_cloud_bf_num)
    TextView bookCountView;

    @InjectView(R.id.act_user_cloud_bf_book_list)
    ListView bookListView;

    /**
     * 按阅读时间排序视图
     */
    TextView readTimeSortView;

    /**
     * 按书名排序视图
     */
    TextView bookNameSortView;

    UserCloudBookShelfAdapter adapter=null;

    /**
     * Holds the log of the last successful sync, shown on a long press of the sync button. It
     * stays empty until a sync succeeds.
     */
    private String syncText="";

    /**
     * 当前排序类型
     */
    private int sortType= 1;

    public static Intent createIntent(Context context) {
        return new Intent(context, UserCloudBookShelfActivity.class);
    }

    public static Intent createIntent(Context context, String userId){
        Intent intent=new Intent(context, UserCloudBookShelfActivity.class);
        intent.putExtra("userId",userId);
        return intent;
    }

    @Override
    protected int getContentView() {
        return R.layout.act_user_cloud_book_shelf;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        ActionBarMenu actionBarMenu=new ActionBarMenu("云书架");
        List<ActionBarMenu.ItemView> itemViews=new ArrayList<ActionBarMenu.ItemView>();
        ActionBarMenu.ItemView itemView=new ActionBarMenu.ItemView(createActionBarTextView("排序",16));
        itemView.setClickable(true);
        itemViews.add(itemView);
        actionBarMenu.setItems(itemViews);
        return  actionBarMenu;
    }

    @Override
    public void onActionBarClick(View view) {
        super.onActionBarClick(view);
        // Item 0 is the only item created in onActionBarCreate, the sort text item.
        if(view==getActionBarMenu().getChildItemView(0)){
            showSortPopup(view);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        refreshView.setOnClickListener(this);
        syncLayout.setOnClickListener(this);
        syncLayout.setOnLongClickListener(this);
        bookListView.setOnItemClickListener(this);

        adapter=new UserCloudBookShelfAdapter(this);
        bookListView.setAdapter(adapter);

        // The book list and the last sync time load independently, and their results may arrive in
        // either order.
        loadBookList();
        // 进入此页面时获取上次同步时间
        loadSyncDate();
    }

    @Override
    public void onClick(View v) {
        // The popup views are null until the popup is first shown, so before that these
        // comparisons never match a real view.
        if(v==bookNameSortView){
            dismissPopupWindow();
            sortBooks(1);
        }else if(v==readTimeSortView){
            dismissPopupWindow();
            sortBooks(4);
        }else if(v==syncLayout){
            syncProgress(true);
        }else if(v==refreshView){
            loadBookList();
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if(v==syncLayout){
            Toast.makeText(this,syncText,Toast.LENGTH_LONG).show();
        }
        // Returning true consumes the long press, so the sync click does not also fire after the
        // toast.
        return true;
    }

    /**
     * 同步
     */
    private void syncProgress(boolean showProgress){
        if(showProgress){
            showProgressDialog("同步中...");
        }
        if(syncLayout!=null){
            // Disabling clicks blocks a second sync while one runs, and onFinally re-enables them
            // whatever the outcome.
            syncLayout.setClickable(false);
        }
        new UpdateProgressTask(this){
            @Override
            protected void onSuccess(List<UpdateProgressParam> params) throws Exception {
                showLastSyncTime(getLastSyncDate());
                ToastUtil.show(getContext(),"同步成功");
                syncText=getLog();
            }

            @Override
            protected void onFinally() throws RuntimeException {
                closeProgressDialog();
                if(syncLayout!=null){
                    syncLayout.setClickable(true);
                }
                // Reloading here picks up any progress changes from the sync, and the reload in
                // turn triggers a read-record load and a re-sort.
                loadBookList();
            }
        }.execute();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // This list has no header, so the position indexes the adapter directly.
        if(position<0||position>=adapter.getCount()){
            return;
        }
        Book book=adapter.getItem(position).getData();
        startActivity(BookDetailsActivity.newIntentById(this,book.getBookID(),book.getBookTitle()));

    }

    /**
     * 加载同步时间
     */
    private void loadSyncDate(){
        ProgressSyncDateLoadTask task=new ProgressSyncDateLoadTask(this) {
            @Override
            protected void onSuccess(ProgressSyncDate syncDate) throws Exception {
                showLastSyncTime(getLastSyncDate());
            }
        };
        task.execute();
    }

    /**
     * 显示最后同步时间
     */
    private void showLastSyncTime(String lastSyncTime){
        // The epoch timestamp marks an account that has never synced. Any other value is shown
        // followed by "同步".
        if(lastSyncTime!=null&&lastSyncTime.trim().equals("1970-01-01 00:00:00")){
            lastTimeView.setText("未同步过");
        }else{
            lastTimeView.setText(String.format("%s同步",lastSyncTime));
        }
    }

    /**
     * 加载书籍列表
     */
    private void loadBookList(){
        UpdateProgressParamLoadTask loadTask=new UpdateProgressParamLoadTask(this) {
            @Override
            protected void onSuccess(List<Book> books) throws Exception {
                // The old items are cleared first, so an empty or null result leaves an empty list
                // with a count of zero.
                adapter.clearItems();
                if(books==null||books.size()==0){
                    bookCountView.setText("共0本");
                    adapter.notifyDataSetChanged();
                    return;
                }
                bookCountView.setText(String.format("共%d本",books.size()));
                for(Book book:books){
                    adapter.addItem(book,null);
                }
                adapter.notifyDataSetChanged();

            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                // A cancelled operation closes the screen, and any other failure shows a toast
                // while keeping whatever items remain in the adapter.
                if(e instanceof OperationCanceledException){
                    finish();
                }else{
                    ToastUtil.show(getApplicationContext(),"同步失败");
                }

            }

            @Override
            protected void onFinally() throws RuntimeException {
                // Runs after success or failure. The retry button is visible only while the list
                // is empty, giving the user a way to reload.
                loadReadRecords();
                if(adapter!=null&&adapter.getCount()<=0){
                    refreshView.setVisibility(View.VISIBLE);
                }else{
                    refreshView.setVisibility(View.GONE);
                }

            }
        };
        loadTask.execute();
    }

    /**
     * 加载所有阅读记录后排序书籍
     */
    private void loadReadRecords() {
        ReadRecordAllListLoadTask task=new ReadRecordAllListLoadTask(this){
            @Override
            protected void onSuccess(List<ReadRecord> records) throws Exception {
                // An empty list is skipped, because there is nothing to order.
                if(adapter!=null&&adapter.getCount()>0){
                    sortBooks(sortType);
                }
            }
        };
        task.execute();
    }

    /**
     * 排序
     */
    @SuppressLint("SimpleDateFormat")
    private void sortBooks(int sortType){
        // Rebuilds the list from the adapter's items and stamps each book's lastReadTime from its
        // read record. A book with no record gets 0, so under read-time order it falls among the
        // books never read. A read time that fails to parse leaves the book's earlier value in
        // place.
        List<Book> books=new ArrayList<Book>();
        ArrayList<AdapterItem<Book, Void>> items=adapter.getItems();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        for(AdapterItem<Book,Void> item:items){
            if(item!=null&&item.getData()!=null){
                Book book=item.getData();
                // A static lookup by book ID, run against the records that loadReadRecords fetches
                // before each automatic re-sort.
                ReadRecord record=ReadRecordAllListLoadTask.getRecord(book.getBookID());
                if(record!=null){
                    try {
                        long lastReadTime= dateFormat.parse(record.getReadTime()).getTime();
                        book.setLastReadTime(lastReadTime);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }else {
                    book.setLastReadTime(0L);
                }
                books.add(book);
            }
        }
        Collections.sort(books,new BookComparator(sortType));
        adapter.clearItems();
        for(Book book:books){
            adapter.addItem(book,null);
        }
        // Stored only after a successful sort, so later reloads reuse the order the user last
        // picked.
        this.sortType=sortType;
        adapter.notifyDataSetChanged();
    }

    private void showSortPopup(View anchor) {
        // popupWindow and inflater are not declared in this class, so they come from
        // SupperActivity.
        preparePopupWindow();

        View popupView = inflater.inflate(
                R.layout.popup_book_sort_v3, null);
        // Reassigned on each show, so onClick's identity checks match the views of the popup
        // currently open.
        readTimeSortView = (TextView) popupView
                .findViewById(R.id.popup_book_sort_tv_sort_v3_read_time);
        readTimeSortView.setOnClickListener(this);

        bookNameSortView = (TextView) popupView
                .findViewById(R.id.popup_book_sort_tv_sort_v3_book_name);
        bookNameSortView.setOnClickListener(this);

        // Any popup still open is dismissed before a new one replaces it, leaving at most one
        // open.
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }

        popupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, true);
        popupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopupWindow();
            }
        });
        // An empty non-null background lets a focusable popup close on outside touches and the
        // back key.
        popupWindow.setBackgroundDrawable(new BitmapDrawable(this.getResources(), (Bitmap) null));
        // The 3dp gap becomes pixels by screen density, for example 6px at a density of 2.0.
        int offsetY= ScreenUtil.dip2px(this,3.0F);
        popupWindow.showAsDropDown(anchor,0,offsetY);

    }


}
