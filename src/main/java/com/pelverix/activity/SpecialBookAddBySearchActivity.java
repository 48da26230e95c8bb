/*
 * Builds a list of books for the caller through repeated keyword searches. Each search opens
 * SpecialBookSearchResultActivity, and the books it returns under "data" are merged into
 * selectedBooks by book ID. The adapter is then rebuilt from that map. A swipe menu deletes
 * entries from both, and the action bar button returns the adapter's books under "data", or no
 * result when the list is empty.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.utils.ScreenUtil;
import com.core.sdk.utils.StringUtil;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.R;
import com.pelverix.adapter.BookListAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.model.Book;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import roboguice.inject.InjectView;

public class SpecialBookAddBySearchActivity extends SupperActivity implements View.OnClickListener, TextView.OnEditorActionListener {

    /**
     * Request code for the search page; onActivityResult handles only this code.
     */
    public final static int REQUEST_CODE_SEARCH = 0;

    @InjectView(R.id.act_sblab_search_txt_new)
    EditText searchEditText;

    @InjectView(R.id.act_sblab_search_iv)
    ImageView searchButton;

    @InjectView(R.id.act_sblab_swipe_listView)
    SwipeMenuListView bookListView;

    private BookListAdapter bookListAdapter;

    /**
     * Keyed by book ID, so a book found by two searches is listed once. After each search the
     * adapter is refilled from this map rather than from that search alone.
     */
    private HashMap<String, Book> selectedBooks = new HashMap<>();

    private LayoutInflater inflater;

    public static Intent createIntent(Context context) {
        return new Intent(context, SpecialBookAddBySearchActivity.class);
    }

    @Override
    protected int getContentView() {
        return R.layout.act_special_book_add_by_search;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        ActionBarMenu.ItemView iv0 = new ActionBarMenu.ItemView(this.createActionBarTextView("确定", 16));
        iv0.setClickable(true);
        List<ActionBarMenu.ItemView> ivList = new ArrayList<>();
        ivList.add(iv0);
        ActionBarMenu actionBarMenu = new ActionBarMenu("添加书籍");
        actionBarMenu.setItems(ivList);
        return actionBarMenu;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        searchButton.setOnClickListener(this);
        searchEditText.setOnEditorActionListener(this);


        bookListAdapter = new BookListAdapter(this);
        // The empty view goes in first, then the header, and the header comes before setAdapter,
        // since ListView on older Android versions rejects headers added after an adapter is set.
        addEmptyView();
        addListHeader();
        bookListView.setAdapter(bookListAdapter);
        bookListView.setMenuCreator(menuCreator);
        bookListView.setOnMenuItemClickListener(menuItemClickListener);

    }

    @Override
    public void onActionBarClick(View v) {
        returnSelectedBooks();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }

        if (requestCode == REQUEST_CODE_SEARCH) {
            ArrayList<Book> books = (ArrayList<Book>) data.getExtras().getSerializable("data");
            if (books == null || books.size() == 0) {
                return;
            }
            // Merge, then rebuild: the adapter is cleared and refilled from the map, so the list
            // order follows HashMap iteration, not search order. Example: with A and B listed, a
            // search returning B and C gives three items.
            for (Book book : books) {
                selectedBooks.put(book.getBookID(), book);
            }
            bookListAdapter.clearItems();
            for (String key : selectedBooks.keySet()) {
                bookListAdapter.addItem(selectedBooks.get(key), null);
            }
            bookListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == searchButton) {
            String searchText = searchEditText.getEditableText().toString();
            // Empty text only shows a prompt toast; non-empty text is handed to the search page as
            // the keyword.
            if (!StringUtil.isNotEmpty(searchText)) {
                ToastUtil.show(this, "请输入关键字。");
            } else {
                startActivityForResult(SpecialBookSearchResultActivity.createIntent(this, searchText), REQUEST_CODE_SEARCH);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the adapter and nulls the map; nothing may touch selectedBooks after this runs.
        super.onDestroy();
        if (bookListAdapter != null) {
            bookListAdapter.destory();
        }
        if (selectedBooks != null) {
            selectedBooks.clear();
            selectedBooks = null;
        }
    }

    private void returnSelectedBooks() {
        List<Book> books = new ArrayList<>();
        // Returns what the adapter holds; a swipe deletion removes the book from both.
        for (int i = 0; i < bookListAdapter.getCount(); i++) {
            Book book = (Book) bookListAdapter.getItem(i).getData();
            books.add(book);
        }

        // With no books no result is set, so the caller receives RESULT_CANCELED and no data.
        if (books.size() > 0) {
            Intent data = new Intent();
            Bundle bundle = new Bundle();
            bundle.putSerializable("data", (java.io.Serializable) books);
            data.putExtras(bundle);
            setResult(RESULT_OK, data);
        }
        finish();
    }

    /**
     * Each row gets one delete item, 100 dp wide with 20 dp padding on both sides, converted to
     * pixels for the current screen.
     */
    private SwipeMenuCreator menuCreator = new SwipeMenuCreator() {

        @Override
        public void create(SwipeMenu menu) {
            SwipeMenuItem deleteItem = new SwipeMenuItem(SpecialBookAddBySearchActivity.this);
            deleteItem.setWidth(ScreenUtil.dip2px(SpecialBookAddBySearchActivity.this, 100));
            deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
            int paddingValue = ScreenUtil.dip2px(SpecialBookAddBySearchActivity.this, 20);
            deleteItem.setIcon(R.drawable.delete_new);
            deleteItem.setPaddingLeft(paddingValue);
            deleteItem.setPaddingRight(paddingValue);
            menu.addMenuItem(deleteItem);
        }
    };

    private SwipeMenuListView.OnMenuItemClickListener menuItemClickListener = new SwipeMenuListView.OnMenuItemClickListener() {

        @Override
        public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
            // The book ID is read before delItem, while the item still exists, so the map and the
            // adapter lose the same book.
            selectedBooks.remove(((Book) bookListAdapter.getItem(position).getData()).getBookID());
            bookListAdapter.delItem(position);
            bookListAdapter.notifyDataSetChanged();
            return true;
        }
    };

    private void addListHeader() {
        View view = inflater.inflate(R.layout.layout_special_book_swipe_list_header, null);
        bookListView.addHeaderView(view);
    }

    /**
     * The empty view is attached to the list's parent, which must be a ViewGroup, so it can take
     * the list's place. setEmptyView then switches between the two as the adapter fills or
     * empties.
     */
    private void addEmptyView() {
        View view = inflater.inflate(R.layout.layout_special_book_swipe_list_empty, null);
        ((ViewGroup) bookListView.getParent()).addView(view);
        bookListView.setEmptyView(view);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Any editor action, including a hardware Enter (on its key down only), runs the same
        // search as the button. Returning true consumes it.
        if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
            searchButton.performClick();
        }
        return true;
    }
}
