/*
 * Lists the page position records of the book in the "data" argument and lets the user jump to one
 * or delete it. A tap returns the chosen record to the host as an OK result and finishes. A long
 * press stores the index and opens a popup whose buttons jump or delete. Each load also replaces
 * the records held by BaseReaderHelper. The loading flag keeps loads from overlapping and blocks
 * deletes while one runs.
 */
package com.pelverix.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import com.core.sdk.ui.listview.PullToRefreshListView;
import com.google.inject.Inject;
import com.pelverix.R;
import com.pelverix.adapter.PageInfoPositionRecordAdapter;
import com.pelverix.base.SuperFragment;
import com.pelverix.core.old.BaseReaderHelper;
import com.pelverix.db.PageInfoPositionRecordDao;
import com.pelverix.model.Book;
import com.pelverix.model.PageInfoPositionRecord;
import com.pelverix.task.PageInfoPositionRecordLoadTask;

import java.util.List;

import roboguice.inject.InjectView;

public class FragmentNote extends SuperFragment implements View.OnClickListener,AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener {

    @InjectView(R.id.act_book_dir_list_lv)
    PullToRefreshListView listView;

    PageInfoPositionRecordAdapter adapter;

    @InjectView(R.id.fg_auto_buy_flag_layout)
    View autoBuyFlagLayout;

    Book book = null;

    @Inject
    PageInfoPositionRecordDao recordDao;

    /**
     * Adapter index shared between a long press and the popup buttons; it stays -1 until a row is
     * touched.
     */
    int selectedIndex = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.book = (Book) getArguments().get("data");
    }

    @Override
    protected int getContentView() {
        return R.layout.fg_dir_book_mark_note;
    }

    /**
     * True from the start of a load until its onFinally; both loadNotes and the delete button
     * check it.
     */
    private boolean loading=false;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.adapter = new PageInfoPositionRecordAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        loadNotes();
        this.autoBuyFlagLayout.setVisibility(View.GONE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header views are subtracted to turn the list position into an adapter index.
        this.selectedIndex = position - listView.getHeaderViewsCount();
        returnNote(selectedIndex);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.popup_book_mark_edit_start_to_tv) {
            dismissPopupWindow();
            returnNote(selectedIndex);
        } else if (v.getId() == R.id.popup_book_mark_edit_del_tv) {
            // While a load runs the delete is ignored and the popup stays open.
            if(loading){
                return;
            }
            dismissPopupWindow();
            // The record is removed by its rid, and the list is reloaded afterwards even when no
            // record was found.
            PageInfoPositionRecord record=adapter.getItem(selectedIndex).getData();
            if(record!=null){
                recordDao.deleteRecordById(record.getRid());
            }
            loadNotes();
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        this.selectedIndex = position - listView.getHeaderViewsCount();
        showEditPopup();
        // Returning true consumes the long press, so no item click follows it.
        return true;
    }

    private void returnNote(int index) {
        PageInfoPositionRecord noteInfo = null;
        try {
            // Any exception from the lookup is caught and leaves noteInfo null, so nothing is
            // returned.
            noteInfo = adapter.getItem(index).getData();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (noteInfo != null) {
            try {
                Intent i = new Intent();
                // The host reads the record from the "data" extra of an ACTION_BOOK_NOTE intent.
                i.setAction("ACTION_BOOK_NOTE");
                i.putExtra("data", noteInfo);
                getActivity().setResult(Activity.RESULT_OK, i);
                getActivity().finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void loadNotes(){
        // A second call while a load runs returns at once.
        if(loading){
            return;
        }
        loading=true;
        new PageInfoPositionRecordLoadTask(getActivity(), book.getBookID()) {

            @Override
            protected void onSuccess(List<PageInfoPositionRecord> t) throws Exception {
                adapter.clearItems();
                // The shared records are cleared and refilled before the empty check, so an empty
                // result empties them too; a null result is passed on as it is.
                BaseReaderHelper.clearPageInfoPositionRecords();
                BaseReaderHelper.addPageInfoPositionRecords(t);
                if (t == null || t.size() == 0){
                    adapter.notifyDataSetChanged();
                    return;
                }
                for (PageInfoPositionRecord record : t) {
                    adapter.addItem(record, null);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            protected void onFinally() throws RuntimeException {
                // Resetting the flag lets later loads and deletes proceed.
                loading=false;
            }
        }.execute();
    }

    private void showEditPopup() {
        preparePopupWindow();
        View v = inflater.inflate(R.layout.popup_book_mark_edit, null);
        v.findViewById(R.id.popup_book_mark_edit_start_to_tv)
                .setOnClickListener(this);
        v.findViewById(R.id.popup_book_mark_edit_del_tv).setOnClickListener(
                this);

        // Only one popup exists at a time; an open one is dismissed before the new one is built.
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        popupWindow = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);

        // Taps on the popup's own background dismiss it, while the buttons handle their taps in
        // onClick.
        v.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismissPopupWindow();

            }
        });
        // 需要设置一下此参数，点击外边可消失
        popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(),
                (Bitmap) null));
        popupWindow.showAtLocation(listView, Gravity.CENTER,
                0, 0);
    }
}
