/*
 * Builds Book objects for the current account from the rows UpdateProgressParamDao stores under
 * the account name. It returns an empty list when there are none.
 */
package com.pelverix.task;

import android.accounts.Account;
import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.account.AccountAuthenticatedTask;
import com.pelverix.db.UpdateProgressParamDao;
import com.pelverix.model.Book;
import com.pelverix.model.UpdateProgressParam;

import java.util.ArrayList;
import java.util.List;

/**
 * 云书架: 当前账户已同步的阅读进度, 每本一个 Book
 */
public class UpdateProgressParamLoadTask extends AccountAuthenticatedTask<List<Book>> {

    @Inject
    UpdateProgressParamDao paramDao;

    public UpdateProgressParamLoadTask(Context context) {
        super(context);
    }

    @Override
    protected List<Book> doWithAccount(Account account) throws Exception {
        List<Book> books = new ArrayList<Book>();
        for (UpdateProgressParam p : paramDao.getParamsByUserId(account.name)) {
            // Each row maps to a Book marked FROM_DOWNLOAD with an empty sixth argument; the size
            // is set separately on the next line.
            Book book = new Book(p.getBookid(), p.getBookTitle(), p.getBookAuthor(), p.getBookCoverURL(), p.getEbookURL(), "", Book.FROM_DOWNLOAD);
            book.setBookSize(p.getBookSize());
            books.add(book);
        }
        return books;
    }

    @Override
    public CHECK_LOGIN_LEVEL getCheckLoginLevel() {
        return CHECK_LOGIN_LEVEL.NORMAL;
    }
}
