/*
 * Fetches the batch-purchase options for a book from the book service, counting from the given
 * chapter id. The task only holds the book and the start id and forwards both in call(), returning
 * the service's list unchanged.
 */
package com.pelverix.task.online;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.http.BookService;
import com.pelverix.model.Book;
import com.pelverix.model.OnLineBatchChapterConfig;

import java.util.List;

/**
 * 批量购买的档位 (本章, 10, 40, 100章), 从 startChapterId ("-1" 为第一章) 起算
 */
public class GetBatchChapterConfigTask extends BaseRoboAsyncTask<List<OnLineBatchChapterConfig>> {

    @Inject
    BookService bookService;

    private final Book book;
    private final String startChapterId;

    public GetBatchChapterConfigTask(Context context, Book book, String startChapterId) {
        super(context);
        this.book = book;
        this.startChapterId = startChapterId;
    }

    @Override
    public List<OnLineBatchChapterConfig> call() throws Exception {
        // Only the book's id is sent; startChapterId goes through unchanged, so "-1" reaches the
        // service as is.
        return bookService.getBatchChapterConfig(book.getBookID(), startChapterId);
    }
}
