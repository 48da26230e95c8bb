/*
 * Lists the local books that can be uploaded, lets the user select rows and start uploads, and
 * tracks those uploads through task-service watcher callbacks. onCreate registers the activity as
 * a watcher and seeds the adapter with books already in the upload task pool, marked as uploading.
 * It then loads the local list, skipping any book whose ID is already shown. Per-row taps and the
 * action-bar toggle both change selection and recompute the selected total size. The bottom bar
 * sends one upload event per selected book that is not already uploading, and each watcher
 * callback, posted through postRunOnUi, finds its row by task ID.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.core.UITask;
import com.core.sdk.task.IWatcherCallback;
import com.core.sdk.task.TaskService;
import com.core.sdk.task.TaskType;
import com.core.sdk.ui.adapter.AdapterItem;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.R;
import com.pelverix.adapter.UserUploadListAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.holder.UploadListStatus;
import com.pelverix.holder.UserUploadListHolder;
import com.pelverix.model.Book;
import com.pelverix.task.BookUploadRoboTask;
import com.pelverix.task.LoadUserWaitUploadBookList;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import roboguice.inject.InjectView;

/**
 * 本地可上传书籍列表
 */
public class UserWaitUploadListActivity extends SupperActivity implements View.OnClickListener, AdapterView.OnItemClickListener, IWatcherCallback<Object> {

    /**
     * Roboguice fills these views from the layout, so they are only dereferenced after
     * super.onCreate has run.
     */
    @InjectView(R.id.act_user_wait_upload_list_view)
    ListView uploadListView;

    @InjectView(R.id.act_user_wait_upload_num)
    TextView uploadNumView;

    @InjectView(R.id.act_user_wait_upload_refresh)
    ImageView refreshView;

    @InjectView(R.id.act_user_wait_upload_describe_up_layout)
    LinearLayout describeUpLayout;

    @InjectView(R.id.act_user_wait_upload_describe_up)
    TextView describeUpView;

    /**
     * Rows pair a Book with an UploadListStatus that carries the selected flag, status code and
     * progress; click handlers and watcher callbacks all read and mutate these shared status
     * objects.
     */
    UserUploadListAdapter adapter;

    /**
     * 获取启动activity的Intent
     */
    public static Intent getStartIntent(Context context) {
        return new Intent(context, UserWaitUploadListActivity.class);
    }

    @Override
    protected int getContentView() {
        return R.layout.act_user_wait_upload;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        // The single clickable text item becomes child 0 of the action bar; onActionBarClick, the
        // empty-list branch and updateSelectAllText all find it by that index.
        ActionBarMenu actionBarMenu = new ActionBarMenu("可上传列表");
        List<ActionBarMenu.ItemView> actionItems = new ArrayList<>();
        ActionBarMenu.ItemView itemView = new ActionBarMenu.ItemView(createActionBarTextView("全选", 16));
        itemView.setClickable(true);
        actionItems.add(itemView);
        actionBarMenu.setItems(actionItems);
        return actionBarMenu;
    }

    @Override
    public void onActionBarClick(View target) {
        super.onActionBarClick(target);
        // The button's label is the only record of the toggle state: "全选" selects every row and
        // relabels to "撤销", any other text clears every row and relabels to "全选".
        if (target == getActionBarMenu().getChildItemView(0)) {
            TextView view = (TextView) getActionBarMenu().getChildItemView(0);
            ArrayList<AdapterItem<Book, UploadListStatus>> allItems = adapter.getItems();
            if (view.getText().toString().equals("全选")) {
                view.setText("撤销");
                for (AdapterItem<Book, UploadListStatus> item : allItems) {
                    item.getState().setSelected(true);
                }
            } else {
                view.setText("全选");
                for (AdapterItem<Book, UploadListStatus> item : allItems) {
                    item.getState().setSelected(false);
                }
            }
            // Rows were changed in place, so the list is redrawn and the size bar recomputed from
            // the new selection.
            adapter.notifyDataSetChanged();
            updateSelectedSize();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        refreshView.setOnClickListener(this);
        describeUpLayout.setOnClickListener(this);
        uploadListView.setOnItemClickListener(this);
        adapter = new UserUploadListAdapter(this);
        uploadListView.setAdapter(adapter);
        // The watcher is registered before the pool is read, and seeding happens before
        // loadWaitUploadBooks so its containsBook check skips books that are already uploading.
        TaskService.addWatcher(this, this);

        //初始化已存在队列
        ConcurrentHashMap<String, com.core.sdk.task.Task> uploadTasks = TaskService.getPollTaskMap(TaskType.upload);//获取任务池中的任务
        if (uploadTasks != null && uploadTasks.size() > 0) {
            for (com.core.sdk.task.Task task : uploadTasks.values()) {
                // Only pool tasks whose extra info is a Book become rows, added unselected with
                // status uploading.
                if (task.getExtraInfo() instanceof Book) {
                    adapter.addItem((Book) task.getExtraInfo(), new UploadListStatus(UploadListStatus.STATUS_UPLOADING, false));
                }
            }
            adapter.notifyDataSetChanged();
        }

        loadWaitUploadBooks();
    }


    /**
     * Runs asynchronously: onPreExecute shows the dialog, onSuccess casts the result and calls
     * applyBooks, and onFinally closes the dialog and sets the bottom bar. The refresh button also
     * calls it; the adapter is never cleared, and duplicates are avoided only by the ID check.
     */
    private void loadWaitUploadBooks() {
        new LoadUserWaitUploadBookList(this) {
            @Override
            protected void onSuccess(Object bookList) throws Exception {
                List<Book> books = (List<Book>) bookList;
                applyBooks(books);
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                showProgressDialog("正在加载本地数据...");
            }

            protected void applyBooks(List<Book> bookList) throws Exception {
                // The base success handler runs before any rows are added.
                super.onSuccess(bookList);
                if (bookList != null && bookList.size() > 0) {
                    refreshView.setVisibility(View.GONE);
                    // The count is the size of the loaded list, not of the rows added: if 5 books
                    // load and 2 of them are already uploading rows, the label reads "共5本" while
                    // only 3 new rows appear.
                    uploadNumView.setText(String.format("共%d本", bookList.size()));
                    for (Book book : bookList) {
                        //去除已存在的
                        if (adapter.containsBook(book.getBookID())) {
                            continue;
                        }
                        adapter.addItem(book, new UploadListStatus(UploadListStatus.STATUS_NORMAL, false));
                    }
                } else {
                    // With a null or empty list the refresh button is shown so the user can retry,
                    // and the select-all item is hidden because there is nothing to select.
                    refreshView.setVisibility(View.VISIBLE);
                    uploadNumView.setText("暂无可上传书籍");
                    //没有可上传的 隐藏全选按钮
                    ActionBarMenu actionBarMenu = getActionBarMenu();
                    if (actionBarMenu != null && actionBarMenu.getChildItemCount() > 0) {
                        View view = actionBarMenu.getChildItemView(0);
                        if (view != null) {
                            view.setVisibility(View.GONE);
                        }
                    }
                }
            }

            @Override
            protected void onFinally() throws RuntimeException {
                // onFinally runs whether loading succeeded or not, so the dialog is always closed
                // here.
                super.onFinally();
                closeProgressDialog();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                    // The upload bar is shown whenever any row exists, including seeded uploading
                    // rows, even if the loaded list was empty.
                    if (adapter.getCount() <= 0) {
                        describeUpLayout.setVisibility(View.GONE);
                    } else {
                        describeUpLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        }.execute();
    }

    @Override
    public void onClick(View v) {
        // Only selected rows not already uploading are marked uploading and sent, one upload
        // event per book.
        if (v == describeUpLayout) {
            List<Book> books = new ArrayList<>();
            for (AdapterItem<Book, UploadListStatus> item : adapter.getItems()) {
                // A row is switched to uploading before it is collected, so tapping the bar again
                // does not resend books whose uploads are already in flight.
                if (item.getState().isSelected() && item.getState().getStatus() != UploadListStatus.STATUS_UPLOADING) {
                    item.getState().setStatus(UploadListStatus.STATUS_UPLOADING);
                    books.add(item.getData());
                }
            }
            // If nothing eligible was selected, nothing was changed, so the method returns with
            // only a toast.
            if (books.size() <= 0) {
                ToastUtil.show(this, "请至少选择一本上传的书籍!");
                return;
            }
            adapter.notifyDataSetChanged();
            for (Book book : books) {
                // The second argument is passed as null; each book is sent as its own event.
                BookUploadRoboTask.sendUploadEvent(this, null, book);
            }
        } else if (v == refreshView) {
            //刷新书籍列表
            loadWaitUploadBooks();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Ignores taps while the adapter is missing or empty.
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }
        if (adapter.getItem(position).getState().isSelected()) {
            adapter.getItem(position).getState().setSelected(false);
        } else {
            adapter.getItem(position).getState().setSelected(true);
        }
        adapter.notifyDataSetChanged();
        // Recomputes the size bar first, then restores the select-all label if this tap cleared
        // the last selected row.
        updateSelectedSize();
        updateSelectAllText();
    }

    /**
     * Counts selected rows and acts only when the count is zero, putting "撤销" back to "全选"; it
     * never switches the label to "撤销" when every row is selected by hand.
     */
    private void updateSelectAllText() {
        int selectedCount = 0;
        for (AdapterItem<Book, UploadListStatus> item : adapter.getItems()) {
            if (item.getState().isSelected()) {
                selectedCount++;
            }
        }
        if (selectedCount == 0) {
            //没有选中项时把按钮文字恢复为全选
            ActionBarMenu actionBarMenu = getActionBarMenu();
            if (actionBarMenu != null && actionBarMenu.getChildItemCount() > 0) {
                TextView view = (TextView) actionBarMenu.getChildItemView(0);
                if (view.getText().toString().equals("撤销")) {
                    view.setText("全选");
                }
            }
        }
    }

    private void updateSelectedSize() {
        if (adapter != null) {
            // Forces the upload bar visible even if onFinally hid it for an empty list.
            if (describeUpLayout.getVisibility() == View.GONE) {
                describeUpLayout.setVisibility(View.VISIBLE);
            }
            // Sums getBookSize over selected rows only, e.g. two selected books of 1200 and 800
            // give 2000, which UserUploadListHolder.formatUploadSize turns into the displayed
            // text.
            int fileSize = 0;
            for (int i = 0; i < adapter.getCount(); i++) {
                if (adapter.getItem(i).getState().isSelected()) {
                    fileSize += adapter.getItem(i).getData().getBookSize();
                }
            }
            describeUpView.setText(UserUploadListHolder.formatUploadSize(fileSize));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            // Releases the adapter's resources after the base teardown.
            adapter.destory();
        }
    }

    @Override
    public void onSuccess(final String taskId, Object result) {
        // The task ID travels as the UITask data and is read back inside run.
        postRunOnUi(new UITask(SupperApplication.getInstance(), taskId) {
            @Override
            public void run() {
                String taskId = (String) getData();
                AdapterItem<Book, UploadListStatus> item = adapter.getItemByTaskId(taskId);
                if (item != null) {
                    // A finished upload's row is removed, and the size is recomputed because the
                    // removed row may have been selected.
                    adapter.delItem(item);
                    adapter.notifyDataSetChanged();
                    updateSelectedSize();
                }
            }
        });
    }

    @Override
    public void onError(String taskId, Throwable error) {
        // The task ID travels in a Bundle extra rather than as plain data.
        final Bundle data = new Bundle();
        data.putString("taskId", taskId);
        postRunOnUi(new UITask(SupperApplication.getInstance(), data) {
            @Override
            public void run() {
                Bundle ext = getExtra();
                String tid = ext.getString("taskId");
                UploadListStatus status = adapter.getStatusByTaskId(tid);
                if (status != null) {
                    // Marks the row normal and failed by combining both flags bitwise, clears its
                    // selection and progress so it can be selected and sent again, and recomputes
                    // the size bar.
                    status.setStatus(UploadListStatus.STATUS_NORMAL | UploadListStatus.STATUS_FAILED);
                    status.setSelected(false);
                    status.setProgress(0);
                    adapter.notifyDataSetChanged();
                    updateSelectedSize();
                }
            }
        });
    }

    @Override
    public void onProgressUpdate(String taskId, com.core.sdk.task.Task.Progress progress) {
        final Bundle data = new Bundle();
        data.putString("taskId", taskId);
        // Only the scale is copied out of the Progress object before posting to the UI.
        data.putInt("scale", progress.getScale());
        postRunOnUi(new UITask(SupperApplication.getInstance(), data) {
            @Override
            public void run() {
                Bundle ext = getExtra();
                String tid = ext.getString("taskId");
                int scale = ext.getInt("scale");
                UploadListStatus status = adapter.getStatusByTaskId(tid);
                if (status != null) {
                    // Stores the latest scale on the row's status; the selection and size bar are
                    // left unchanged.
                    status.setProgress(scale);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onCanceled(String taskId) {
        postRunOnUi(new UITask(SupperApplication.getInstance(), taskId) {
            @Override
            public void run() {
                String taskId = (String) getData();
                AdapterItem<Book, UploadListStatus> item = adapter.getItemByTaskId(taskId);
                if (item != null) {
                    // A canceled upload's row is removed the same way as a finished one.
                    adapter.delItem(item);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onCreated(com.core.sdk.task.Task task) {
        postRunOnUi(new UITask(SupperApplication.getInstance(), task.getId()) {
            @Override
            public void run() {
                String taskId = (String) getData();
                UploadListStatus status = adapter.getStatusByTaskId(taskId);
                if (status != null) {
                    // When a task is created for a row that is already shown, that row is marked
                    // uploading.
                    status.setStatus(UploadListStatus.STATUS_UPLOADING);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onStatusChanged(String taskId, com.core.sdk.task.Task task, com.core.sdk.task.Task.Status oldStatus, com.core.sdk.task.Task.Status newStatus) {

    }

    @Override
    public int getType() {
        return 2;
    }

    @Override
    public boolean isDisabled() {
        // The watcher reports itself disabled once the activity is self-destroyed, which ties its
        // lifetime to the activity.
        return super.isSelfDestoryed();
    }

    @Override
    public TaskType getTaskType() {
        // Declares this watcher for upload-type tasks.
        return TaskType.upload;
    }
}
