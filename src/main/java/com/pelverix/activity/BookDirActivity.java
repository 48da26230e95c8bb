/*
 * Hosts the reader's contents screen, where a radio group picks which of three fragments fills the
 * container. newIntent packs the book and the current chapter index as extras, and each fragment
 * receives that whole extras bundle as its arguments. onActionBarCreate casts the "data" extra to
 * Book for the title, so callers must build the intent with newIntent.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.RadioGroup;

import com.core.sdk.core.ActionBarMenu;
import com.pelverix.R;
import com.pelverix.base.SupperActivity;
import com.pelverix.fragment.FragmentBookmark;
import com.pelverix.fragment.FragmentDir;
import com.pelverix.fragment.FragmentNote;
import com.pelverix.model.Book;

import roboguice.inject.InjectView;

/**
 * 阅读页的目录: 目录, 书签, 笔记三页; 选中的一项作为结果返回阅读页
 */
public class BookDirActivity extends SupperActivity implements RadioGroup.OnCheckedChangeListener
{
    @InjectView(R.id.act_book_dir_radio_group)
    RadioGroup radioGroup;

    public static Intent newIntent(Context context, Book book, int chapterIndex)
    {
        Intent intent = new Intent(context, BookDirActivity.class);
        intent.putExtra("data", book);
        intent.putExtra("chapter_index", chapterIndex);
        return intent;
    }

    @Override
    protected int getContentView()
    {
        return R.layout.act_book_dir;
    }

    @Override
    protected ActionBarMenu onActionBarCreate()
    {
        return new ActionBarMenu(((Book) getIntent().getSerializableExtra("data")).getBookTitle());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        radioGroup.setOnCheckedChangeListener(this);
        // The starting tab is shown by hand only on a fresh start. After recreation the fragment
        // manager restores the fragment already in the container, so it is not replaced a second
        // time.
        if (savedInstanceState == null)
        {
            onCheckedChanged(radioGroup, radioGroup.getCheckedRadioButtonId());
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId)
    {
        // Any id other than the mark and note tabs falls through to the chapter list, including -1
        // when nothing is checked.
        Fragment fragment = checkedId == R.id.act_book_dir_tab_mark ? new FragmentBookmark()
                : checkedId == R.id.act_book_dir_tab_note ? new FragmentNote() : new FragmentDir();
        fragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().replace(R.id.act_book_dir_container, fragment).commit();
    }
}
