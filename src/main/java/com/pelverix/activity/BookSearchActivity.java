/*
 * Runs the search screen: a keyword box with a hint loaded by a task, up to nine hot keys, the
 * saved search history, and a suggestion list that takes their place while text is typed. Every
 * search path goes through search, which trims the keyword, records it in the history and opens
 * the result list. These paths are the button, the keyboard action, and hot key, history or
 * suggestion rows. Rows from all three lists land in one onItemClick, which opens details for Book
 * data and searches the text of anything else. The hot keys loaded at start also feed the
 * suggestions.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.ui.adapter.AdapterItem;
import com.core.sdk.ui.gridview.ScrollbarGridView;
import com.core.sdk.ui.listview.ScrollbarListView;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.R;
import com.pelverix.adapter.BookSearchAdapterNew;
import com.pelverix.adapter.BookSearchHistoryListAdapter;
import com.pelverix.adapter.BookSearchLenovoListAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.model.Book;
import com.pelverix.model.StringItem;
import com.pelverix.task.BookHotKeysLoadTask;
import com.pelverix.task.BookKeyWorsSearchTask;
import com.pelverix.task.LoadSearchHinitTxtTask;
import com.pelverix.task.LoadSearchHistoryTask;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * 搜索: 关键字输入框(随机提示词), 热门搜索, 搜索历史; 输入时显示联想(关键字、含关键字的热词和书籍).
 * 搜索 -> 书籍列表
 */
public class BookSearchActivity extends SupperActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        TextView.OnEditorActionListener, TextWatcher
{
    /**
     * Only the first nine hot keys are shown, however many load.
     */
    private static final int HOT_KEY_COUNT = 9;
    /**
     * At most five matching books follow the keyword rows in the suggestions.
     */
    private static final int LENOVO_BOOK_COUNT = 5;

    @InjectView(R.id.act_book_search_key_et)
    EditText keyEditText;
    @InjectView(R.id.act_book_search_key_btn)
    View searchButton;
    @InjectView(R.id.act_book_search_key_content)
    View contentView;
    @InjectView(R.id.act_book_search_key_more)
    View moreView;
    @InjectView(R.id.act_book_search_key_hot_gv)
    ScrollbarGridView hotGridView;
    @InjectView(R.id.act_book_search_key_history_layout)
    View historyLayout;
    @InjectView(R.id.act_book_search_key_clear)
    View clearView;
    @InjectView(R.id.act_book_search_key_history_lv)
    ScrollbarListView historyListView;
    @InjectView(R.id.act_book_search_key_lenovo_lv)
    ListView lenovoListView;

    BookSearchAdapterNew hotAdapter;
    BookSearchHistoryListAdapter historyAdapter;
    BookSearchLenovoListAdapter lenovoAdapter;

    /**
     * Empty until the hot key task succeeds, so anything typed before then suggests no hot keys.
     */
    private List<String> hotKeys = new ArrayList<String>();

    public static Intent createIntent(Context context)
    {
        return new Intent(context, BookSearchActivity.class);
    }

    @Override
    protected int getContentView()
    {
        return R.layout.act_book_search_key;
    }

    @Override
    protected ActionBarMenu onActionBarCreate()
    {
        return new ActionBarMenu("搜索");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        hotAdapter = new BookSearchAdapterNew(this);
        hotGridView.setAdapter(hotAdapter);
        hotGridView.setOnItemClickListener(this);
        historyAdapter = new BookSearchHistoryListAdapter(this);
        historyListView.setAdapter(historyAdapter);
        historyListView.setOnItemClickListener(this);
        lenovoAdapter = new BookSearchLenovoListAdapter(this);
        lenovoListView.setAdapter(lenovoAdapter);
        lenovoListView.setOnItemClickListener(this);

        keyEditText.setOnEditorActionListener(this);
        keyEditText.addTextChangedListener(this);
        searchButton.setOnClickListener(this);
        moreView.setOnClickListener(this);
        clearView.setOnClickListener(this);

        // The hint and hot keys load once per creation, while the history reloads on every resume.
        loadHint();
        loadHotKeys();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // each search adds to the history
        loadHistory();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        hotAdapter.destory();
        historyAdapter.destory();
        lenovoAdapter.destory();
    }

    private void search(String key)
    {
        // Surrounding spaces are dropped, so a blank box only shows a toast. For example, " novel
        // " is saved and searched as "novel".
        key = key.trim();
        if (key.length() == 0)
        {
            ToastUtil.show(this, "请输入关键字");
            return;
        }
        // History is written before the result list opens, so coming back here reloads it with the
        // new word in onResume.
        LoadSearchHistoryTask.addSearchHistory(key);
        startActivity(BookListActivity.newIntent(this, key));
    }

    @Override
    public void onClick(View v)
    {
        if (v == searchButton)
        {
            search(keyEditText.getText().toString());
        }
        else if (v == moreView)
        {
            startActivity(BookSearchLookMoreKeyActivity.newIntent(this));
        }
        else if (v == clearView)
        {
            // The history reloads at once after clearing, so the empty history block hides.
            LoadSearchHistoryTask.clearSearchHistory();
            loadHistory();
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
    {
        // Every editor action searches, whatever its id, and returning true marks the action as
        // handled.
        search(keyEditText.getText().toString());
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // All three lists hold AdapterItem rows. Hot key, history and keyword rows carry a
        // StringItem, and book suggestion rows carry a Book.
        Object data = ((AdapterItem<?, ?>) parent.getItemAtPosition(position)).getData();
        if (data instanceof Book)
        {
            startActivity(BookDetailsActivity.newIntent(this, (Book) data));
        }
        else
        {
            search(((StringItem) data).getStr());
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
    }

    @Override
    public void afterTextChanged(Editable s)
    {
        // Runs after every edit with the text trimmed.
        showLenovo(s.toString().trim());
    }

    /**
     * Suggestions for what is typed: the keyword itself, the hot keys holding it, then the first
     * books the keyword finds. An empty box shows hot keys and history again.
     */
    private void showLenovo(final String key)
    {
        // Cleared on every change, so only the current key's rows remain.
        lenovoAdapter.clearItems();
        lenovoListView.setVisibility(key.length() == 0 ? View.GONE : View.VISIBLE);
        contentView.setVisibility(key.length() == 0 ? View.VISIBLE : View.GONE);
        if (key.length() > 0)
        {
            // The typed keyword is always the first row, followed by hot keys that contain it,
            // minus an exact match already shown. For example, typing "sea" with hot keys "sea
            // story" and "sea" adds one hot key row.
            lenovoAdapter.addItem(new StringItem(key), null);
            for (String hotKey : hotKeys)
            {
                if (hotKey.contains(key) && !hotKey.equals(key))
                {
                    lenovoAdapter.addItem(new StringItem(hotKey), null);
                }
            }
            // Each keystroke starts its own task for page 1 of the keyword search.
            new BookKeyWorsSearchTask(this, key, 1)
            {
                @Override
                protected void onSuccess(List<Book> books) throws Exception
                {
                    // a later keystroke has its own suggestions
                    if (!key.equals(keyEditText.getText().toString().trim()))
                    {
                        return;
                    }
                    // Books are appended after the keyword rows, capped at LENOVO_BOOK_COUNT.
                    for (int i = 0; i < books.size() && i < LENOVO_BOOK_COUNT; i++)
                    {
                        lenovoAdapter.addItem(books.get(i), null);
                    }
                    lenovoAdapter.notifyDataSetChanged();
                }

                @Override
                protected void onException(Exception e) throws RuntimeException
                {
                    // suggestions are optional: no error toast while typing
                }
            }.execute();
        }
        // Shows the keyword rows, or the emptied list, at once; the book rows arrive later from
        // the task.
        lenovoAdapter.notifyDataSetChanged();
    }

    private void loadHint()
    {
        new LoadSearchHinitTxtTask(this)
        {
            @Override
            protected void onSuccess(Object hint) throws Exception
            {
                // The task's result is cast to String and replaces the box's hint.
                keyEditText.setHint((String) hint);
            }

            @Override
            protected void onException(Exception e) throws RuntimeException
            {
                // the box keeps its own hint
            }
        }.execute();
    }

    private void loadHotKeys()
    {
        new BookHotKeysLoadTask(this)
        {
            @Override
            protected void onSuccess(Object keys) throws Exception
            {
                // The full list is kept for suggestions, even though only the first nine are
                // shown.
                hotKeys = (List<String>) keys;
                hotAdapter.clearItems();
                for (int i = 0; i < hotKeys.size() && i < HOT_KEY_COUNT; i++)
                {
                    hotAdapter.addItem(new StringItem(hotKeys.get(i)), null);
                }
                hotAdapter.notifyDataSetChanged();
            }
        }.execute();
    }

    private void loadHistory()
    {
        new LoadSearchHistoryTask(this)
        {
            @Override
            protected void onSuccess(Object words) throws Exception
            {
                historyAdapter.clearItems();
                for (String word : (List<String>) words)
                {
                    historyAdapter.addItem(new StringItem(word), null);
                }
                // The history block hides when no words come back.
                historyLayout.setVisibility(historyAdapter.getCount() == 0 ? View.GONE : View.VISIBLE);
                historyAdapter.notifyDataSetChanged();
            }

            @Override
            protected boolean isShowProgress()
            {
                // The history loads without a progress indicator.
                return false;
            }
        }.execute();
    }
}
