package com.pelverix.http;

import com.google.gson.reflect.TypeToken;
import com.google.inject.Singleton;

import com.pelverix.model.Book;
import com.pelverix.model.Grant;
import com.pelverix.model.Special;
import com.pelverix.model.SpecialBookExtraInfo;

import java.util.List;
import java.util.Map;

/**
 * 书单/上传书籍接口
 */
@Singleton
public class BookSeriesService extends HttpService
{
    /** md5JsonArray: JSON array of file md5s; answer md5 -> server book id ("" = unknown) */
    public Map<String, String> checkBookMd5s(String md5JsonArray, String accountName) throws Exception
    {
        return request(new TypeToken<Map<String, String>>() {}.getType(), "series/checkMd5", "md5s", md5JsonArray, "userId", accountName);
    }

    /** type: a Special_Book_Load_Type name (all, hot, favourited, create); userId for the last two */
    public List<Special> getSpecials(String type, String userId, int page) throws Exception
    {
        return request(listOf(Special.class), "series/list", "type", type, "userId", userId, "page", page);
    }

    /** bookIds joined by ":::" */
    public Special createSpecial(String userId, String pwd, String name, String desc, String bookIds) throws Exception
    {
        return request(Special.class, "series/create", "userId", userId, "pwd", pwd, "name", name, "desc", desc, "bookIds", bookIds);
    }

    public SpecialBookExtraInfo getSpecialInfo(String seriesId) throws Exception
    {
        return request(SpecialBookExtraInfo.class, "series/info", "seriesId", seriesId);
    }

    public boolean collectSpecial(String userId, String pwd, String seriesId, boolean collect) throws Exception
    {
        return request(Boolean.class, collect ? "series/collect" : "series/uncollect", "userId", userId, "pwd", pwd, "seriesId", seriesId);
    }

    /** Moves the gold from the user to the list's creator; answers the user's gold left */
    public float grant(String userId, String pwd, String seriesId, int goldNum) throws Exception
    {
        return request(Float.class, "series/grant", "userId", userId, "pwd", pwd, "seriesId", seriesId, "gold", goldNum);
    }

    /** newest first, 20 a page */
    public List<Grant> getGrants(String seriesId, int page) throws Exception
    {
        return request(listOf(Grant.class), "series/grants", "seriesId", seriesId, "page", page);
    }

    /** one part (base64) of a book file; the last part answers the uploaded book's id, the others "" */
    public String uploadBookPart(String userId, String pwd, String md5, Book book, long total, long offset, String base64) throws Exception
    {
        return request(String.class, "series/upload", "userId", userId, "pwd", pwd, "md5", md5, "title", book.getBookTitle(),
                "author", book.getBookAuthor(), "format", book.getBookFormat(), "total", total, "offset", offset, "data", base64);
    }
}
