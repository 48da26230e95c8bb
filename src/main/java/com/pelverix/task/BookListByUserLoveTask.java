/*
 * Fetches the user-love book list for an account supplied through AccountAuthenticatedTask,
 * passing the account's name to the injected BookService under the NORMAL login check level.
 */
package com.pelverix.task;

import android.accounts.Account;
import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.account.AccountAuthenticatedTask;
import com.pelverix.http.BookService;
import com.pelverix.model.Book;

import java.util.List;

public class BookListByUserLoveTask extends AccountAuthenticatedTask<List<Book>>
{

	@Inject
	BookService bookService;

	public BookListByUserLoveTask(Context context)
	{
		super(context);
	}

	@Override
	public List<Book> doWithAccount(Account account) throws Exception
	{
		return loadUserLoveBooks(account);
	}

	public List<Book> loadUserLoveBooks(Account account) throws Exception
	{
		return bookService.getUserLoveBooks(account.name);
	}

	/**
	 * The login check level that AccountAuthenticatedTask applies to this task.
	 */
	@Override
	public CHECK_LOGIN_LEVEL getCheckLoginLevel()
	{
		return CHECK_LOGIN_LEVEL.NORMAL;
	}

}
