/*
 * Loads a page of the account's favourites and records their ids in a static synchronized set.
 * Every instance and the static helpers share that set. Other screens read it through isFavorite
 * and keep it current with addBookId, removeBookId and clearBookIds.
 */
package com.pelverix.task;

import android.accounts.Account;
import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.account.AccountAuthenticatedTask;
import com.pelverix.http.BookService;
import com.pelverix.model.Book;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 我的收藏(分页). The ids of the favourites seen are kept, so screens can tell a favourite
 * (isFavorite); loading page 1 starts the set again.
 */
public class MyFavoritesBooksLoadTask extends AccountAuthenticatedTask<List<Book>>
{
    /**
     * Holds the ids from pages loaded since the last page 1, plus any that were added. A favourite
     * whose page has not been loaded yet reads as not favourite.
     */
    private static final Set<String> bookIds = Collections.synchronizedSet(new HashSet<String>());

    @Inject
    BookService bookService;

    private final int page;

    public MyFavoritesBooksLoadTask(Context context, int page)
    {
        super(context);
        this.page = page;
    }

    @Override
    protected List<Book> doWithAccount(Account account) throws Exception
    {
        List<Book> books = bookService.getFavoriteBooks(account.name, getToken(), page);
        // The set is cleared only after the fetch returns, so a failed page 1 load keeps the old
        // ids.
        if (page == 1)
        {
            bookIds.clear();
        }
        for (Book book : books)
        {
            bookIds.add(book.getBookID());
        }
        return books;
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

    public static boolean isFavorite(String bookId)
    {
        return bookIds.contains(bookId);
    }

    public static void addBookId(String bookId)
    {
        // Adding an id that is already present changes nothing.
        bookIds.add(bookId);
    }

    /** For a book taken out of the favourites (BookCollectTask). */
    public static void removeBookId(String bookId)
    {
        bookIds.remove(bookId);
    }

    public static void clearBookIds()
    {
        // Empties the set until the next page loads or ids are added.
        bookIds.clear();
    }
}
