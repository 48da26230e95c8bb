/*
 * Lists the sub-ranks of one rank and opens the book list of a tapped sub-rank. The rank id and
 * name come as intent extras; the name becomes the action bar title. The id is read on each load.
 * loadRanks runs a BaseRoboAsyncTask that calls BookService.getSubRanks off the callbacks. On
 * success the rows are replaced, and after each load onFinally shows the retry view only while the
 * list is empty. Tapping the retry view hides it and loads again.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.core.sdk.core.ActionBarMenu;
import com.google.inject.Inject;
import com.pelverix.R;
import com.pelverix.adapter.RankListAdapter;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.base.SupperActivity;
import com.pelverix.common.Orientation;
import com.pelverix.http.BookService;
import com.pelverix.model.Rank;

import java.util.List;

import roboguice.inject.InjectView;

/**
 * 榜单下的分榜 (each category's part of a rank) -> 分榜的书籍列表
 */
public class RankListActivity extends SupperActivity implements View.OnClickListener, AdapterView.OnItemClickListener
{
    @InjectView(R.id.act_rank_list_lv)
    ListView rankListView;
    @InjectView(R.id.fg_book_list_all_retry)
    View retryView;

    /**
     * Injected service whose getSubRanks supplies the rows.
     */
    @Inject
    BookService bookService;

    RankListAdapter adapter;

    /**
     * The id selects which sub-ranks are loaded. The name is only used as the title.
     */
    public static Intent createRankListIntent(Context context, String rankId, String rankName)
    {
        Intent intent = new Intent(context, RankListActivity.class);
        intent.putExtra("rank_id", rankId);
        intent.putExtra("rank_name", rankName);
        return intent;
    }

    @Override
    protected int getContentView()
    {
        return R.layout.act_rank_list;
    }

    @Override
    protected ActionBarMenu onActionBarCreate()
    {
        return new ActionBarMenu(getIntent().getStringExtra("rank_name"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The adapter is built with Orientation.horizontal and filled by loadRanks.
        adapter = new RankListAdapter(this, Orientation.horizontal);
        rankListView.setAdapter(adapter);
        rankListView.setOnItemClickListener(this);
        retryView.setOnClickListener(this);
        loadRanks();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // The adapter is created in onCreate and released here.
        adapter.destory();
    }

    private void loadRanks()
    {
        new BaseRoboAsyncTask<List<Rank>>(this)
        {
            @Override
            public List<Rank> call() throws Exception
            {
                // The id is read from the intent on every call, so a retry asks for the same rank.
                return bookService.getSubRanks(getIntent().getStringExtra("rank_id"));
            }

            @Override
            protected void onSuccess(List<Rank> ranks) throws Exception
            {
                // Clearing the adapter before adding makes a reload replace the rows rather than
                // append to them.
                adapter.clearItems();
                for (Rank rank : ranks)
                {
                    adapter.addItem(rank, null);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            protected void onFinally() throws RuntimeException
            {
                // A load that leaves the list empty, whether it failed or returned nothing, shows
                // the retry view.
                retryView.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
            }
        }.execute();
    }

    @Override
    public void onClick(View v)
    {
        // The retry view is hidden during the reload. onFinally decides again afterwards whether
        // to show it.
        retryView.setVisibility(View.GONE);
        loadRanks();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // The whole Rank in the row is passed to the book list, not just its id.
        startActivity(BookListActivity.createIntent(this, adapter.getItem(position).getData()));
    }
}
