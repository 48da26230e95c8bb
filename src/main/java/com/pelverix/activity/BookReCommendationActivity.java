/*
 * Shown when a book is finished: a tip names the finished book, and a list offers other books
 * loaded by one BookPageLoadTask call for page 1 of category "-1". The task's success callback
 * fills the BookListAdapter and refreshes it once. Tapping a row opens that book's details, using
 * the Book stored in the row's adapter item.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.core.sdk.core.ActionBarMenu;
import com.pelverix.R;
import com.pelverix.adapter.BookListAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.holder.BookListStatus;
import com.pelverix.model.Book;
import com.pelverix.task.BookPageLoadTask;

import java.util.List;

import roboguice.inject.InjectView;

/**
 * 读完一本书: 推荐书城里的其他书, 点开看详情
 */
public class BookReCommendationActivity extends SupperActivity implements AdapterView.OnItemClickListener
{
    @InjectView(R.id.act_book_recommendation_tip_tv)
    TextView tipView;

    @InjectView(R.id.act_book_recommendation_lv)
    ListView listView;

    /**
     * Filled only by the load task's onSuccess; onItemClick reads rows back from it by position.
     */
    BookListAdapter adapter;

    public static Intent createIntent(Context context, Book book)
    {
        return new Intent(context, BookReCommendationActivity.class).putExtra("book", book);
    }

    @Override
    protected int getContentView()
    {
        return R.layout.act_book_recommendation;
    }

    @Override
    protected ActionBarMenu onActionBarCreate()
    {
        return new ActionBarMenu("全书完");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        final Book book = (Book) getIntent().getSerializableExtra("book");
        tipView.setText("《" + book.getBookTitle() + "》已读完, 看看这些书:");
        adapter = new BookListAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        new BookPageLoadTask(this, "category", "-1", 1)
        {
            @Override
            protected void onSuccess(List<Book> books) throws Exception
            {
                for (Book b : books)
                {
                    // The finished book may come back in the results, so it is skipped by
                    // comparing book IDs. Every other book is added with a status of two false
                    // flags.
                    if (!b.getBookID().equals(book.getBookID()))
                    {
                        adapter.addItem(b, new BookListStatus(false, false));
                    }
                }
                adapter.notifyDataSetChanged();
            }
        }.execute();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Positions map straight to adapter items because no header views are added to this list.
        startActivity(BookDetailsActivity.newIntent(this, (Book) adapter.getItem(position).getData()));
    }
}
