/*
 * Lists the saved notes of one book, which arrives serialized under the key tempBook. A list
 * header shows the book's cover, title, author and note count, along with email, delete-all and
 * refresh buttons. Notes are loaded by a background task and replace the adapter's rows. Each row
 * carries stateChangeListener, which either shares the row as an image or asks to delete that
 * single note, depending on the record's click type. Every delete runs behind a confirm dialog and
 * ends by reloading the list, and a successful whole-book delete also closes the screen.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.dialog.ProxyOnClickListener;
import com.core.sdk.ui.adapter.AdapterItem;
import com.core.sdk.ui.adapter.OnAdapterItemStateChangeListener;
import com.core.sdk.utils.StringUtil;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.R;
import com.pelverix.adapter.UserNotesDetailAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.db.PageInfoPositionRecordDao;
import com.pelverix.model.PageInfoPositionRecord;
import com.pelverix.task.DeletePageInfoPositionRecordTask;
import com.pelverix.task.LoadPageInfoPositionRecordListTask;
import com.pelverix.util.ImageLoaderUtil;

import java.util.List;

import roboguice.inject.InjectView;

/**
 * 用户笔记详情列表activity
 */
public class UserNotesDetailListActivity extends SupperActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * The book is stored under the key tempBook, the same key onCreate reads back, so both places
     * must change together.
     */
    public static Intent createIntent(Context context, PageInfoPositionRecordDao.TempSampleBook tempBook) {
        Intent intent = new Intent(context, UserNotesDetailListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("tempBook", tempBook);
        intent.putExtras(bundle);
        return intent;
    }

    @Override
    protected int getContentView() {
        return R.layout.act_user_notes_detail;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        return new ActionBarMenu("笔记详情");
    }

    @InjectView(R.id.act_user_notes_detail_list)
    ListView listView;
    private UserNotesDetailAdapter adapter;
    private PageInfoPositionRecordDao.TempSampleBook tempBook;


    private TextView titleView, authorView, notesNumView;
    private ImageView iconView, sendEmailView, deleteNotesView, refreshView;


    /**
     * Created in onCreate and released in onDestroy. shareBitmap holds the most recent merged
     * image until the next share replaces it or onDestroy recycles it.
     */
    ShareUtil shareUtil = null;
    Bitmap shareBitmap = null;

    /**
     * Given to every row in showRecords. Actions run only while the adapter has rows. Sharing also
     * needs the row view and the list header, since both are drawn into the shared image.
     */
    private final OnAdapterItemStateChangeListener<PageInfoPositionRecord, Void> stateChangeListener = new OnAdapterItemStateChangeListener<PageInfoPositionRecord, Void>() {
        @Override
        public void onStateChanged(AdapterItem<PageInfoPositionRecord, Void> item, View convertView, int... args) {
            if (adapter != null && adapter.getCount() > 0) {
                PageInfoPositionRecord record = item.getData();
                // 1: share the note as an image, 2: delete the note
                if(record.getClickType()==1 ){
                    if(convertView!=null&&headerView!=null){
                        shareNoteImage(convertView);
                    }
                }else if(record.getClickType()==2){
                    confirmDeleteNotes(record.getRid(),false);
                }
            }
        }
    };

    /**
     * Inflated once in initHeaderView and added as the list's header; shareNoteImage reuses it as
     * the top part of every shared image.
     */
    private View headerView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before fillBookInfo and loadNotes, which depend on it. When it is null the header
        // stays empty, loadNotes does nothing and header clicks are ignored.
        tempBook = (PageInfoPositionRecordDao.TempSampleBook) getIntent().getExtras().getSerializable("tempBook");
        shareUtil = new ShareUtil(this);
        // initHeaderView runs before the adapter is attached, and fillBookInfo runs after it
        // because it writes into the header's views.
        initHeaderView();
        adapter = new UserNotesDetailAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        fillBookInfo();
        loadNotes(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            adapter.destory();
        }
        // Only the merged share image is recycled here; the row and header captures were already
        // recycled in shareNoteImage.
        if (shareBitmap != null && !shareBitmap.isRecycled()) {
            shareBitmap.recycle();
        }
        shareUtil.release();
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }


    /**
     * Captures the row and the header from their drawing caches, merges them with the header on
     * top and hands the result to shareUtil. The previous shareBitmap is recycled before the new
     * one replaces it. If either capture is null, mergeBitmaps returns null and a null bitmap is
     * passed to setShareContent.
     */
    private void shareNoteImage(View view) {
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap rowBitmap = view.getDrawingCache();
        headerView.setDrawingCacheEnabled(true);
        headerView.buildDrawingCache();
        Bitmap headerBitmap = headerView.getDrawingCache();
        if (shareBitmap != null && !shareBitmap.isRecycled())
            shareBitmap.recycle();
        shareBitmap = mergeBitmaps(headerBitmap, rowBitmap);
        if (headerBitmap != null && !headerBitmap.isRecycled())
            headerBitmap.recycle();
        if (rowBitmap != null && !rowBitmap.isRecycled())
            rowBitmap.recycle();

        view.setDrawingCacheEnabled(false);
        headerView.setDrawingCacheEnabled(false);
        shareUtil.setShareContent("", "", shareBitmap);
        shareUtil.share();

    }

    /**
     * 合成两个图片 1上2下
     */
    private Bitmap mergeBitmaps(Bitmap top, Bitmap bottom) {
        // The output is as wide as top and as tall as both images together. A 720x200 header and a
        // 720x150 row give a 720x350 image with the row drawn from y = 200. The background colour
        // fills any area the two bitmaps leave uncovered, such as beside a narrower bottom image.
        if (top == null || bottom == null) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(top.getWidth(), top.getHeight()
                + bottom.getHeight(), top.getConfig());
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(getResources().getColor(R.color.col_f8f8f8));
        canvas.drawBitmap(top, new Matrix(), null);
        canvas.drawBitmap(bottom, 0, top.getHeight(), null);
        return bitmap;
    }

    @Override
    public void onClick(View v) {
        // All three buttons are ignored when there is no book. Delete here targets the whole book
        // by its id, while row deletes from stateChangeListener pass a record id with wholeBook
        // false.
        if (tempBook != null) {
            if (v == sendEmailView) {
                sendNotesByEmail();
                return;
            }
            if (v == deleteNotesView) {
                confirmDeleteNotes(tempBook.getBookId(), true);
                return;
            }
            if (v == refreshView) {
                loadNotes(true);
                return;
            }
        }
    }


    private void initHeaderView() {
        LayoutInflater inflater = LayoutInflater.from(this);
        headerView = inflater.inflate(R.layout.layout_act_user_notes_detail_header, null);
        // A view inflated with a null parent normally has no layout params, so MATCH_PARENT by
        // WRAP_CONTENT AbsListView params are created for it. Existing params only have their
        // height forced to WRAP_CONTENT. As a list header, this view takes list position 0.
        AbsListView.LayoutParams absListViewParams = (AbsListView.LayoutParams) headerView.getLayoutParams();
        if (absListViewParams == null) {
            absListViewParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        } else {
            absListViewParams.height = AbsListView.LayoutParams.WRAP_CONTENT;
        }
        headerView.setLayoutParams(absListViewParams);
        listView.addHeaderView(headerView);
        iconView = (ImageView) headerView.findViewById(R.id.act_user_notes_detail_header_icon);
        titleView = (TextView) headerView.findViewById(R.id.act_user_notes_detail_header_title);
        authorView = (TextView) headerView.findViewById(R.id.act_user_notes_detail_header_author);
        notesNumView = (TextView) headerView.findViewById(R.id.act_user_notes_detail_header_notes_num);
        sendEmailView = (ImageView) headerView.findViewById(R.id.act_user_notes_detail_header_send_email);
        sendEmailView.setOnClickListener(this);
        deleteNotesView = (ImageView) headerView.findViewById(R.id.act_user_notes_detail_header_delete_notes);
        deleteNotesView.setOnClickListener(this);
        refreshView = (ImageView) headerView.findViewById(R.id.act_user_notes_detail_refresh);
        refreshView.setOnClickListener(this);
    }

    private void fillBookInfo() {
        // The cover is requested only when its URL is non-empty; otherwise iconView keeps whatever
        // the layout gives it.
        if (tempBook != null) {
            titleView.setText(tempBook.getBookTitle());
            authorView.setText(tempBook.getBookAuthor());
            String coverUrl = tempBook.getFullCoverUrl();
            if (!StringUtil.isEmpty(coverUrl)) {
                ImageLoaderUtil.displayTempSampleBookCover(coverUrl, tempBook, iconView);
            }
        }
    }


    /**
     * showProgress is true for the first load and for refresh, and false when reloading after a
     * delete, whose own dialog deleteNotes manages.
     */
    private void loadNotes(final boolean showProgress) {
        if (tempBook != null) {
            new LoadPageInfoPositionRecordListTask(this, tempBook.getBookId()) {
                @Override
                protected void onSuccess(Object data) throws Exception {
                    // The data is cast unchecked to a list of records; showRecords then calls the
                    // task's own onSuccess before updating the views.
                    showRecords((List<PageInfoPositionRecord>) data);
                }

                @Override
                protected void onPreExecute() throws Exception {
                    super.onPreExecute();
                    if (showProgress) {
                        showProgressDialog("正在加载...");
                    }
                }

                protected void showRecords(List<PageInfoPositionRecord> records) throws Exception {
                    super.onSuccess(records);
                    // Rows are cleared and rebuilt, so repeated loads never duplicate notes, and
                    // three records put 3 into the count text. The adapter is not notified here;
                    // that happens in onFinally.
                    notesNumView.setText(String.format("共%d条笔记", records.size()));
                    adapter.clearItems();
                    for (PageInfoPositionRecord record : records) {
                        adapter.addItem(record, null, stateChangeListener);
                    }
                }

                // Runs after success or failure, so the list is always redrawn and the progress
                // dialog closed. The refresh button appears only when no rows remain, for example
                // after deleting the last note.
                @Override
                protected void onFinally() throws RuntimeException {
                    super.onFinally();
                    if (showProgress) {
                        closeProgressDialog();
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                        if (adapter.getCount() <= 0) {
                            refreshView.setVisibility(View.VISIBLE);
                        } else {
                            refreshView.setVisibility(View.GONE);
                        }
                    }
                }
            }.execute();
        }
    }


    /**
     * targetId is a record id when wholeBook is false and the book id when it is true. The prompt
     * text follows wholeBook, and cancelling does nothing.
     */
    private void confirmDeleteNotes(final String targetId, final boolean wholeBook) {
        SupperActivity.showConfirmDialog(this, "清除提示", wholeBook ? "是否清除本书的全部笔记?" : "是否清除当前笔记?", null, new ProxyOnClickListener.DialogCallBack() {
            @Override
            public void onOK(Bundle data) {
                deleteNotes(targetId, wholeBook);
            }

            @Override
            public void onCancel(Bundle data) {

            }
        });
    }


    /**
     * Shows a progress dialog, reports the Boolean result as a toast in showDeleteResult, and then
     * reloads the list from onFinally without its own dialog.
     */
    private void deleteNotes(final String targetId, final boolean wholeBook) {
        new DeletePageInfoPositionRecordTask(this, targetId, wholeBook) {
            @Override
            protected void onSuccess(Object data) throws Exception {
                showDeleteResult((Boolean) data);
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                showProgressDialog("正在删除...");

            }

            protected void showDeleteResult(Boolean result) throws Exception {
                super.onSuccess(result);
                // For a whole book the dialog is closed here and the screen finishes on success. A
                // single-note delete, or one that fails with an error, leaves closing the dialog to
                // onFinally.
                if (isWholeBook()) {
                    closeProgressDialog();
                    if (result) {
                        ToastUtil.show(getContext(), "删除成功");
                        UserNotesDetailListActivity.this.finish();
                    } else {
                        ToastUtil.show(getContext(), "删除失败");
                    }
                } else {
                    if (result) {
                        ToastUtil.show(getContext(), "删除成功");
                    } else {
                        ToastUtil.show(getContext(), "删除失败");
                    }
                }

            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                // Also closes the dialog of a whole-book delete that failed before showDeleteResult.
                closeProgressDialog();

                if (adapter != null) {
                    loadNotes(false);
                }
            }
        }.execute();

    }


    /**
     * 通过邮件的方式发送笔记
     */
    private void sendNotesByEmail() {
        // ACTION_SENDTO with a bare mailto URI limits the choice to email apps. A title X and
        // author Y give the subject <<X>>的笔记(Y).
        String emailSubject = "<<" + tempBook.getBookTitle() + ">>的笔记(" + tempBook.getBookAuthor() + ")";
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
        intent.putExtra(Intent.EXTRA_TEXT, buildNotesText());
        startActivity(intent);
    }

    /**
     * Uses at most the first 10 rows. Each row adds its chapter title line and an original-text
     * line, and only records with action type 1 add a note line and a blank separator. With 12
     * rows loaded, rows 11 and 12 are left out; with no rows, the result is an empty string.
     */
    private String buildNotesText() {
        if (adapter != null && adapter.getCount() > 0) {
            List<AdapterItem<PageInfoPositionRecord, Void>> records = adapter.getItems();
            StringBuilder builder = new StringBuilder();
            int sendNum = 10;
            for (int i = 0; i < records.size(); i++) {
                if (i >= sendNum) {
                    break;
                }
                AdapterItem<PageInfoPositionRecord, Void> item = records.get(i);
                PageInfoPositionRecord record = item.getData();
                builder.append(record.getChapterTitle()).append("\n");
                builder.append("原文:");
                builder.append(record.getOriginalText()).append("\n");
                if (record.getActionType() == 1) {
                    builder.append("笔记:");
                    builder.append(record.getRemarksText()).append("\n");
                    builder.append("\n");
                }

            }
            return builder.toString();
        }
        return "";
    }


}
