/*
 * Shows the hot tags in a grid and opens the book list of a tapped tag. HotTagsTask loads the tags
 * when the screen is created and again on each tap of the retry view. A successful load replaces
 * the adapter's items. After each load, onFinally sets the retry view from the adapter count, so
 * it is visible only while no tag is listed.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.core.sdk.core.ActionBarMenu;
import com.pelverix.R;
import com.pelverix.adapter.BookTagListAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.model.BookTag;
import com.pelverix.task.HotTagsTask;

import java.util.List;

import roboguice.inject.InjectView;

/**
 * 热门标签 -> 标签下的书籍列表
 */
public class HotTagsActivity extends SupperActivity implements View.OnClickListener, AdapterView.OnItemClickListener
{
    @InjectView(R.id.act_hot_tags_gv)
    GridView tagGridView;
    @InjectView(R.id.fg_book_list_all_retry)
    View retryView;

    BookTagListAdapter adapter;

    public static Intent createHotTagsIntent(Context context)
    {
        return new Intent(context, HotTagsActivity.class);
    }

    @Override
    protected int getContentView()
    {
        return R.layout.act_hot_tags;
    }

    @Override
    protected ActionBarMenu onActionBarCreate()
    {
        return new ActionBarMenu("热门标签");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The adapter must exist before loadTags runs, because the task's callbacks fill it.
        adapter = new BookTagListAdapter(this);
        tagGridView.setAdapter(adapter);
        tagGridView.setOnItemClickListener(this);
        retryView.setOnClickListener(this);
        loadTags();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // The adapter is created in onCreate and released here.
        adapter.destory();
    }

    private void loadTags()
    {
        new HotTagsTask(this)
        {
            @Override
            protected void onSuccess(Object tags) throws Exception
            {
                adapter.clearItems();
                // The task's result comes in as an Object and is treated as a list of BookTag.
                // Clearing the adapter first makes a reload replace the rows rather than append to
                // them.
                for (BookTag tag : (List<BookTag>) tags)
                {
                    // Each tag is added with a null row state.
                    adapter.addItem(tag, null);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            protected void onFinally() throws RuntimeException
            {
                retryView.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
            }
        }.execute();
    }

    @Override
    public void onClick(View v)
    {
        // The retry view is hidden while the reload runs. If the grid is still empty afterwards,
        // onFinally shows it again.
        retryView.setVisibility(View.GONE);
        loadTags();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // The row's data is the BookTag itself, so its id and name go straight into the book list
        // intent.
        BookTag tag = adapter.getItem(position).getData();
        startActivity(BookListActivity.hotTagIntent(this, tag.getTagID(), tag.getTagName()));
    }
}
