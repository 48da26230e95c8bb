/*
 * Loads one page of the books the logged-in account has uploaded. doWithAccount passes the account
 * name, the token from getToken() and the page number to BookService.getUploadBooks and returns
 * that list. No progress indicator is shown.
 */
package com.pelverix.task;

import android.accounts.Account;
import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.account.AccountAuthenticatedTask;
import com.pelverix.http.BookService;
import com.pelverix.model.Book;

import java.util.List;

/**
 * 我的上传(分页)
 */
public class MyUploadBooksLoadTask extends AccountAuthenticatedTask<List<Book>>
{
    @Inject
    BookService bookService;

    /**
     * The page number is passed unchanged to the server request and stays fixed for the task's
     * life.
     */
    private final int page;

    public MyUploadBooksLoadTask(Context context, int page)
    {
        super(context);
        this.page = page;
    }

    @Override
    protected List<Book> doWithAccount(Account account) throws Exception
    {
        return bookService.getUploadBooks(account.name, getToken(), page);
    }

    @Override
    public CHECK_LOGIN_LEVEL getCheckLoginLevel()
    {
        return CHECK_LOGIN_LEVEL.NORMAL;
    }

    @Override
    protected boolean isShowProgress()
    {
        return false;
    }
}
