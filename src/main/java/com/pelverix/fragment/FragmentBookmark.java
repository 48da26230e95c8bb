/*
 * Lists the bookmarks of the book passed in the "data" argument and lets the user jump to one or
 * delete it. A tap returns the chosen bookmark to the host activity as an OK result and finishes
 * it. A long press stores the index and opens a full-screen popup whose two buttons reuse that
 * index to jump or delete. Deleting runs a background task and reloads the whole list on success.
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
import com.pelverix.R;
import com.pelverix.adapter.BookmarkAdapter;
import com.pelverix.base.SuperFragment;
import com.pelverix.model.Book;
import com.pelverix.model.Bookmark;
import com.pelverix.task.BookMarkDelTask;
import com.pelverix.task.BookMarkListTask;

import java.util.List;

import roboguice.inject.InjectView;

public class FragmentBookmark extends SuperFragment implements View.OnClickListener,AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener {
    @InjectView(R.id.act_book_dir_list_lv)
    PullToRefreshListView listView;

    @InjectView(R.id.fg_auto_buy_flag_layout)
    View autoBuyFlagLayout;

    BookmarkAdapter adapter = null;

    /**
     * Read from the arguments in onCreate; its book id drives every load, so it must be set before
     * onViewCreated.
     */
    Book book = null;

    /**
     * Adapter index of the last tapped or long-pressed row, shared with the popup buttons in
     * onClick.
     */
    int selectedIndex = 0;

    @Override
    protected int getContentView() {
        return R.layout.fg_dir_book_mark_note;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.book = (Book) getArguments().get("data");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.adapter = new BookmarkAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        loadBookmarks();
        // The auto-buy flag area of the shared layout is always hidden in this list.
        this.autoBuyFlagLayout.setVisibility(View.GONE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        adapter.destory();
    }

    private void loadBookmarks() {
        new BookMarkListTask(getActivity(), book.getBookID()) {

            @Override
            protected void onSuccess(List<Bookmark> t) throws Exception {
                // The whole list is replaced with the task's result, so a reload after a delete
                // leaves no stale entries.
                adapter.clearItems();
                for (Bookmark bookmark : t) {
                    adapter.addItem(bookmark, null);
                }
                listView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
        }.execute();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // List positions count header views, and subtracting them gives the adapter index:
        // position 3 with one header selects item 2.
        selectedIndex = position - listView.getHeaderViewsCount();
        showEditPopup();
        // Returning true consumes the long press, so no item click follows it.
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        selectedIndex = position - listView.getHeaderViewsCount();
        returnBookmark(selectedIndex);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.popup_book_mark_edit_start_to_tv) {
            dismissPopupWindow();
            returnBookmark(selectedIndex);
        } else if (v.getId() == R.id.popup_book_mark_edit_del_tv) {
            dismissPopupWindow();
            // The bookmark is deleted by its uuid, looked up from the index stored at the long
            // press.
            Bookmark mark=adapter.getItem(selectedIndex).getData();
            deleteBookmark(mark.getUuid());
        }
    }

    private void returnBookmark(int index){
        // The index is clamped into the list, so -1 becomes 0 and an index past the end becomes
        // the last item. On an empty list it ends as -1; any exception from the lookup or result
        // is caught and printed, and the screen stays open.
        if (index < 0) {
            index = 0;
        }
        if (index >= adapter.getCount()) {
            index = adapter.getCount() - 1;
        }
        Bookmark bookmark = null;
        try {
            bookmark = adapter.getItem(index).getData();
            Intent i = new Intent();
            // The host reads the bookmark from the "data" extra of an intent with action
            // ACTION_BOOK_MARK.
            i.setAction("ACTION_BOOK_MARK");
            i.putExtra("data", bookmark);
            getActivity().setResult(Activity.RESULT_OK, i);
            getActivity().finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showEditPopup() {
        // preparePopupWindow and the inflater come from the base fragment; both buttons send their
        // taps to this fragment's onClick.
        preparePopupWindow();
        View v = inflater.inflate(R.layout.popup_book_mark_edit, null);
        v.findViewById(R.id.popup_book_mark_edit_start_to_tv)
                .setOnClickListener(this);
        v.findViewById(R.id.popup_book_mark_edit_del_tv).setOnClickListener(
                this);

        // Any popup still showing is dismissed first, so only one exists at a time.
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        // The popup fills the screen and takes focus; tapping its background outside the buttons
        // dismisses it.
        popupWindow = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);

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

    private void deleteBookmark(String bookmarkId){
        new BookMarkDelTask(getActivity(),bookmarkId){

            @Override
            protected void onSuccess(Boolean aBoolean) throws Exception {
                // Only a successful delete reloads the list.
                loadBookmarks();
            }
        }.execute();
    }


}
