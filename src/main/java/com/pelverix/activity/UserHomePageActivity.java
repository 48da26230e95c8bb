/*
 * Shows a user home page as a grid of books beneath two header views, plus a separate shelf bar
 * that appears once the grid scrolls past its first position. onCreate builds the headers,
 * attaches the adapter, loads fourteen fixed books and registers the listeners. Tapping a book
 * cell converts the grid position to an adapter index and opens a bottom popup with the book's
 * title. Tapping the back button in the first header finishes the activity. Each new popup
 * replaces any popup still open.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.adapter.UserHomePageListAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.model.Book;
import com.pelverix.widget.GridViewWithHeaderAndFooter;

import roboguice.inject.InjectView;

public class UserHomePageActivity extends SupperActivity implements View.OnClickListener, AbsListView.OnScrollListener,AdapterView.OnItemClickListener {
    public static Intent createIntent(Context context) {
        return new Intent(context, UserHomePageActivity.class);
    }

    @Override
    protected int getContentView() {
        return R.layout.act_user_home_page;
    }

    /**
     * Found inside the inflated home header rather than injected. onClick compares against this
     * reference, so initHeaderViews must set it before any click can arrive.
     */
    ImageView backButton;

    @InjectView(R.id.act_user_home_page_list2)
    GridViewWithHeaderAndFooter gridView;

    private UserHomePageListAdapter adapter;

    /**
     * Hidden while the grid is at its top and shown once scrolling moves past the first position;
     * see onScroll.
     */
    @InjectView(R.id.act_user_home_page_top_book_shelf_layout)
    LinearLayout topBookShelfLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new UserHomePageListAdapter(this);
        initHeaderViews();
        gridView.setAdapter(adapter);
        loadBooks();
        gridView.setOnScrollListener(this);
        topBookShelfLayout.setOnClickListener(this);

        gridView.setOnItemClickListener(this);
    }

    /**
     * Adds fourteen books that differ only in title, then notifies once so the grid redraws with
     * all of them.
     */
    private void loadBooks() {
        adapter.addItem(new Book("", "测试书籍1", "author", "", "", "", 101), null);
        adapter.addItem(new Book("", "测试书籍2", "author", "", "", "", 101), null);
        adapter.addItem(new Book("", "测试书籍3", "author", "", "", "", 101), null);
        adapter.addItem(new Book("", "测试书籍4", "author", "", "", "", 101), null);
        adapter.addItem(new Book("", "测试书籍5", "author", "", "", "", 101), null);
        adapter.addItem(new Book("", "测试书籍6", "author", "", "", "", 101), null);
        adapter.addItem(new Book("", "测试书籍7", "author", "", "", "", 101), null);
        adapter.addItem(new Book("", "测试书籍8", "author", "", "", "", 101), null);
        adapter.addItem(new Book("", "测试书籍9", "author", "", "", "", 101), null);
        adapter.addItem(new Book("", "测试书籍10", "author", "", "", "", 101), null);
        adapter.addItem(new Book("", "测试书籍11", "author", "", "", "", 101), null);
        adapter.addItem(new Book("", "测试书籍12", "author", "", "", "", 101), null);
        adapter.addItem(new Book("", "测试书籍13", "author", "", "", "", 101), null);
        adapter.addItem(new Book("", "测试书籍14", "author", "", "", "", 101), null);
        adapter.notifyDataSetChanged();
    }


    /**
     * Inflates both headers without a parent. The home header is added first and the tab header
     * second, so they stack in that order above the book cells.
     */
    private void initHeaderViews() {
        LayoutInflater inflater = getLayoutInflater();
        View userHomeHeader = inflater.inflate(R.layout.layout_user_home_header, null);
        backButton = (ImageView) userHomeHeader
                .findViewById(R.id.act_experience_back);
        backButton.setOnClickListener(this);
        View listHeader = inflater.inflate(R.layout.layout_user_home_tab_header, null);
        gridView.addHeaderView(userHomeHeader);
        gridView.addHeaderView(listHeader);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions below the header count times three are header cells and are ignored. With two
        // headers, positions 0 to 5 do nothing, position 6 maps to book index 0 and position 9 to
        // index 3.
        if(position >= gridView.getHeaderViewCount() * 3){
            int dataPosition = position - (gridView.getHeaderViewCount() * 3) ;
            Book book = adapter.getItem(dataPosition).getData();
            showBookPopup(book);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            finish();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // At the top, with first visible item 0, the shelf bar is hidden; any larger first visible
        // position shows it.
        if (firstVisibleItem > 0) {
            topBookShelfLayout.setVisibility(View.VISIBLE);
        } else {
            if (firstVisibleItem < 2) {
                topBookShelfLayout.setVisibility(View.GONE);
            }
        }
    }

    //弹出书籍信息
    private void showBookPopup(Book book) {
        // Inflates the detail layout and fills in the title. It then dismisses any popup still
        // open and shows a new full-width, focusable popup at the bottom of the window. Tapping
        // anywhere on the content dismisses it.
        preparePopupWindow();
        View contentView = layoutInflater.inflate(R.layout.pop_user_home_bk_detail, null);
        TextView titleView =(TextView) contentView.findViewById(R.id.pop_uh_bk_title);
        titleView.setText(book.getBookTitle());
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // 设置点击事件
        contentView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismissPopupWindow();
            }
        });
        // A non-null background drawable is set because PopupWindow on older Android versions
        // needs one before touches outside it or Back can dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        popupWindow.setAnimationStyle(R.style.PopupWindowAnimation);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {

            }
        });
        popupWindow.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
    }
}
