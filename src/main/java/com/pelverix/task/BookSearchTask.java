/*
 * Adds the sort type to the category page request. Each result is memoized in a static map that
 * every instance shares, keyed by category, type and page.
 */
package com.pelverix.task;

import android.content.Context;

import com.pelverix.model.Book;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 分类书籍, 按排序方式分页; 加载过的页缓存在内存中, 下拉刷新时清空缓存
 */
public class BookSearchTask extends BookPageLoadTask
{
    public enum BOOK_SEARCH_TYPE
    {
        _free, _new, _paid, _realfree, _comments, _recommended
    }

    private static final Map<String, List<Book>> cache = new HashMap<String, List<Book>>();

    private final BOOK_SEARCH_TYPE type;

    private boolean clearCache = false;

    public BookSearchTask(Context context, int categoryId, BOOK_SEARCH_TYPE type, int page)
    {
        super(context, "category", String.valueOf(categoryId), page);
        this.type = type;
    }

    public void setClearCache(boolean clearCache)
    {
        this.clearCache = clearCache;
    }

    @Override
    public List<Book> call() throws Exception
    {
        // Example: category 12, type _new, page 3 gives the key "12:_new:3".
        String key = value + ":" + type + ":" + getPage();
        // The network fetch runs outside the lock, so other tasks are not blocked meanwhile. If
        // two tasks miss the same key at once, each one fetches and the last put stays.
        synchronized (cache)
        {
            if (clearCache)
            {
                // The map is cleared before the lookup, so a refreshing task always refetches its
                // own page.
                cache.clear();
            }
            if (cache.containsKey(key))
            {
                return cache.get(key);
            }
        }
        List<Book> books = bookService.getBooks(kind, value, type.name(), getPage());
        synchronized (cache)
        {
            cache.put(key, books);
        }
        return books;
    }
}
