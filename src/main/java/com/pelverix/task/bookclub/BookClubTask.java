/*
 * Fetches the book clubs for several books in one request. bookIds is a single string passed
 * unchanged to BookClubService.getBookClubs, so the caller must join the ids with ":::"
 * beforehand.
 */
package com.pelverix.task.bookclub;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.http.BookClubService;
import com.pelverix.model.BookClub;

import java.util.List;

/**
 * 书架上的书的书友会; bookIds 以 ":::" 连接
 */
public class BookClubTask extends BaseRoboAsyncTask<List<BookClub>> {

    @Inject
    BookClubService bookClubService;

    private final String bookIds;

    public BookClubTask(Context context, String bookIds) {
        super(context);
        this.bookIds = bookIds;
    }

    @Override
    public List<BookClub> call() throws Exception {
        return bookClubService.getBookClubs(bookIds);
    }
}
