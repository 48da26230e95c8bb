/*
 * Reads and saves books in the _book table through the injected DBHelper's ORMLite Dao, keyed by
 * book ID string; the map helpers fold query results into lookup tables.
 */
package com.pelverix.db;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.j256.ormlite.dao.Dao;
import com.pelverix.model.Book;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 书架上的书 (表 _book)
 */
@Singleton
public class BookDao
{
    @Inject
    DBHelper dbHelper;

    private Dao<Book, String> getDao() throws Exception
    {
        return dbHelper.getDao(Book.class);
    }

    public Book getBookById(String bookId) throws Exception
    {
        // Returns null when no row has this ID.
        return getDao().queryForId(bookId);
    }

    public Book getBook(String bookId) throws Exception
    {
        return getBookById(bookId);
    }

    public void saveBook(Book book) throws Exception
    {
        // Inserts the book when its ID is new, otherwise overwrites the stored row.
        getDao().createOrUpdate(book);
    }

    public List<Book> getAllBooks() throws Exception
    {
        return getDao().queryForAll();
    }

    /** 一个分组的书; groupId 小于 0 为全部 */
    public List<Book> getBooksByGroupId(int groupId) throws Exception
    {
        // For example -1 returns every book, while 2 returns only rows whose groupId column equals
        // 2.
        return groupId < 0 ? getAllBooks() : getDao().queryForEq("groupId", groupId);
    }

    /** 本地导入的书 */
    public List<Book> getLocalImportedBooks() throws Exception
    {
        return getDao().queryForEq("bookFrom", Book.FROM_IMPORT);
    }

    /** 已导入的本地文件: 文件路径 -> bookID */
    public Map<String, String> getImportedBookMap() throws Exception
    {
        Map<String, String> map = new HashMap<String, String>();
        for (Book book : getLocalImportedBooks())
        {
            // Books without a stored import path are left out; if two books share a path, the one
            // read later wins.
            if (book.getTmpImportFilePath() != null)
            {
                map.put(book.getTmpImportFilePath(), book.getBookID());
            }
        }
        return map;
    }

    /** 书架上已有的书: bookID -> 书名 */
    public Map<String, String> getReviewImportedBookMap() throws Exception
    {
        Map<String, String> map = new HashMap<String, String>();
        for (Book book : getAllBooks())
        {
            map.put(book.getBookID(), book.getBookTitle());
        }
        return map;
    }

    /** 各分组的书籍数: ""+groupId -> 数量 */
    public Map<String, Integer> getGroupBookCounts() throws Exception
    {
        Map<String, Integer> map = new HashMap<String, Integer>();
        // Raw rows come back as strings: a group 3 holding 5 books becomes key "3" with value 5,
        // and groups with no books get no entry.
        for (String[] row : getDao().queryRaw("select groupId, count(*) from _book group by groupId").getResults())
        {
            map.put(row[0], Integer.valueOf(row[1]));
        }
        return map;
    }
}
