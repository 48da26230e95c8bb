/*
 * Publishes a new book list for the logged-in account. The chosen books are reduced to their ids
 * and joined into one string, which is sent with the title and description. The list the service
 * creates is returned.
 */
package com.pelverix.task.specialbook;

import android.accounts.Account;
import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.account.AccountAuthenticatedTask;
import com.pelverix.http.BookSeriesService;
import com.pelverix.model.Book;
import com.pelverix.model.Special;

import java.util.List;

/**
 * 发布书单: 标题, 简介与书籍
 */
public class SpecialCreateTask extends AccountAuthenticatedTask<Special> {

    @Inject
    BookSeriesService bookSeriesService;

    private final String name;
    private final String desc;
    private final List<Book> books;

    public SpecialCreateTask(Context context, String name, String desc, List<Book> books) {
        super(context);
        this.name = name;
        this.desc = desc;
        this.books = books;
    }

    @Override
    protected Special doWithAccount(Account account) throws Exception {
        // Ids are joined with ":::": books a, b, c give "a:::b:::c", one book gives its bare id,
        // and an empty list sends "".
        StringBuilder ids = new StringBuilder();
        for (Book book : books) {
            // The separator is added only once the builder holds something, so there is never a
            // leading ":::".
            ids.append(ids.length() > 0 ? ":::" : "").append(book.getBookID());
        }
        return bookSeriesService.createSpecial(account.name, getToken(), name, desc, ids.toString());
    }

    @Override
    public CHECK_LOGIN_LEVEL getCheckLoginLevel() {
        return CHECK_LOGIN_LEVEL.NORMAL;
    }
}
