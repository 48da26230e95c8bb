/*
 * Reads one shelf group's books from the local database in the background, then orders them in
 * memory. The comparator is applied first if one is given, and the list is reversed afterwards
 * when descending is set. The caller decides whether a progress dialog shows.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.db.BookDao;
import com.pelverix.model.Book;
import com.pelverix.model.BookGroup;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 书架上一个分组的书 (groupId 小于 0 为全部分组), 可按 comparator 排序 (null 为保存顺序), descending 倒序.
 */
public class BookLoadFromLocalTask extends BaseRoboAsyncTask<List<Book>> {

    @Inject
    BookDao bookDao;

    private final BookGroup group;
    private final boolean showProgress;
    private final Comparator<Book> comparator;
    private final boolean descending;

    public BookLoadFromLocalTask(Context context, BookGroup group, boolean showProgress, Comparator<Book> comparator, boolean descending) {
        super(context);
        this.group = group;
        this.showProgress = showProgress;
        this.comparator = comparator;
        this.descending = descending;
    }

    @Override
    public List<Book> call() throws Exception {
        // The group must not be null. Its id goes to the DAO as is, so the DAO applies the rule
        // for the all-groups id.
        List<Book> books = bookDao.getBooksByGroupId(group.getGroupId());
        if (comparator != null) {
            Collections.sort(books, comparator);
        }
        if (descending) {
            // Reversal runs after sorting, so with a comparator the list ends in that comparator's
            // reverse order. Without one, the saved order is reversed: A, B, C becomes C, B, A.
            Collections.reverse(books);
        }
        return books;
    }

    @Override
    protected boolean isShowProgress() {
        return showProgress;
    }
}
