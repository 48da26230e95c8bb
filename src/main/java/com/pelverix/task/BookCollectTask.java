/*
 * Adds a book to the current user's favourites on the server or removes it, using the user and
 * token saved locally. After a success it mirrors the change in the cached id list of
 * MyFavoritesBooksLoadTask; a failed call leaves that cache alone.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.http.BookService;
import com.pelverix.model.User;
import com.pelverix.util.ShareRefrenceUtil;

/**
 * 收藏或取消收藏一本书 (须登录), 收藏列表的缓存随之更新; 结果为 Boolean
 */
public class BookCollectTask extends BaseRoboAsyncTask<Object>
{
    @Inject
    BookService bookService;

    private final String bookId;
    private final boolean collect;

    public BookCollectTask(Context context, String bookId, boolean collect)
    {
        super(context);
        this.bookId = bookId;
        this.collect = collect;
    }

    @Override
    public Object call() throws Exception
    {
        User user = ShareRefrenceUtil.getUser();
        // Without a saved user the task fails before any request, with a message asking the user
        // to log in.
        if (user == null)
        {
            throw new Exception("请先登录");
        }
        boolean ok = bookService.collectBook(user.getUserID(), user.getLgaxy(), bookId, collect);
        // The cache is changed only when the server reports success, and collect decides whether
        // the id is added or removed.
        if (ok && collect)
        {
            MyFavoritesBooksLoadTask.addBookId(bookId);
        }
        else if (ok)
        {
            MyFavoritesBooksLoadTask.removeBookId(bookId);
        }
        return ok;
    }

    /** true 收藏, false 取消收藏 */
    public boolean isCollect()
    {
        return collect;
    }

    public String getBookId()
    {
        return bookId;
    }
}
