/*
 * Wraps the book-store server calls. Each method passes an endpoint path and its parameters to the
 * inherited request method and returns the parsed result. The arguments after the path alternate
 * parameter name and value. Lists are typed with listOf, while maps and the hot-key list need a
 * TypeToken subclass, because a plain Class loses their type arguments. Account calls send userId
 * and pwd with each request, and every method rethrows whatever request throws.
 */
package com.pelverix.http;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.google.inject.Singleton;
import com.pelverix.model.AdvertLocation;
import com.pelverix.model.Book;
import com.pelverix.model.BookTag;
import com.pelverix.model.CardInfo;
import com.pelverix.model.Category;
import com.pelverix.model.CategoryNew;
import com.pelverix.model.CloundInfo;
import com.pelverix.model.ConfigInfo;
import com.pelverix.model.HotSection;
import com.pelverix.model.NewKeyModel;
import com.pelverix.model.OnLineBatchChapterConfig;
import com.pelverix.model.OnLineBuyResult;
import com.pelverix.model.OnLineChapterInfo;
import com.pelverix.model.Rank;
import com.pelverix.model.RankGenre;
import com.pelverix.model.ServerConfigModel;
import com.pelverix.model.XPathModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 书城接口: 分类、排行、标签、热词、收藏、书籍密钥、配置
 */
@Singleton
public class BookService extends HttpService
{
    /** count chapters from chapterId ("-1": the first) on; coin: the price the user was shown */
    public OnLineBuyResult buyChapters(String userId, String pwd, String bookId, String chapterId, int count, int coin) throws Exception
    {
        // The reply is parsed straight into OnLineBuyResult; the chapter, count and price are sent
        // as given, with no checks here.
        return request(OnLineBuyResult.class, "book/buyChapters", "userId", userId, "pwd", pwd, "bookId", bookId,
                "chapterId", chapterId, "count", count, "coin", coin);
    }

    /** chapterIds joined by ","; result keys "buyCoin", "downUrl" */
    public Map<String, String> buyChapterList(String userId, String pwd, String bookId, String chapterIds, int coin) throws Exception
    {
        // A TypeToken subclass is needed because Map<String, String>.class cannot be written. The
        // anonymous class keeps both type arguments for parsing.
        return request(new TypeToken<Map<String, String>>() {}.getType(), "book/buyChapterList", "userId", userId, "pwd", pwd,
                "bookId", bookId, "chapterIds", chapterIds, "coin", coin);
    }

    public List<OnLineBatchChapterConfig> getBatchChapterConfig(String bookId, String chapterId) throws Exception
    {
        // No user id or password is sent, only the book and chapter ids.
        return request(listOf(OnLineBatchChapterConfig.class), "book/batchConfig", "bookId", bookId, "chapterId", chapterId);
    }

    public List<String> getBoughtChapterIds(String userId, String pwd, String bookId) throws Exception
    {
        // The reply is parsed as a list of plain id strings.
        return request(listOf(String.class), "book/boughtChapters", "userId", userId, "pwd", pwd, "bookId", bookId);
    }

    public List<CardInfo> getVipCards() throws Exception
    {
        return request(listOf(CardInfo.class), "book/vipCards");
    }

    public List<Book> getFavoriteBooks(String uid, String pwd, int page) throws Exception
    {
        return request(listOf(Book.class), "book/favorites", "userId", uid, "pwd", pwd, "page", page);
    }

    /** ids joined by ":::" */
    public List<Book> getBooksByIds(String ids) throws Exception
    {
        // The ids string is sent unchanged, so joining the ids with the separator is the caller's
        // job.
        return request(listOf(Book.class), "book/byIds", "ids", ids);
    }

    public void uploadReadStatus(String bookId, String userId, String status, Object extra) throws Exception
    {
        // Object.class accepts any reply and the result is dropped, so only a thrown exception
        // signals a failure.
        request(Object.class, "book/readStatus", "bookId", bookId, "userId", userId, "status", status, "extra", extra);
    }

    public String getBookKey(Book book) throws Exception
    {
        // Only the book's id is sent, so book must be non-null, and no account goes with this
        // request.
        return request(String.class, "book/key", "bookId", book.getBookID());
    }

    public NewKeyModel getNewKey(Book book, String ky2) throws Exception
    {
        // ky2 is sent unchanged next to the book id, and the reply is parsed into NewKeyModel.
        return request(NewKeyModel.class, "book/newKey", "bookId", book.getBookID(), "ky2", ky2);
    }

    public ArrayList<String> getHotKeys() throws Exception
    {
        // The TypeToken names ArrayList, so the parsed value matches the declared return type.
        return request(new TypeToken<ArrayList<String>>() {}.getType(), "book/hotKeys");
    }

    public List<CategoryNew> getCategories(int sexType) throws Exception
    {
        return request(listOf(CategoryNew.class), "book/categories", "sexType", sexType);
    }

    public List<Book> getUserLoveBooks(String accountName) throws Exception
    {
        return request(listOf(Book.class), "book/userLove", "userId", accountName);
    }

    public List<Rank> getRankList() throws Exception
    {
        return request(listOf(Rank.class), "book/ranks");
    }

    public List<BookTag> getHotTags() throws Exception
    {
        return request(listOf(BookTag.class), "book/hotTags");
    }

    public ServerConfigModel getServerConfig() throws Exception
    {
        return request(ServerConfigModel.class, "config/server");
    }

    /** result keys "PrepayId", "OutTradeNo" */
    public Map<String, String> createWXOrder(Map<String, String> params) throws Exception
    {
        // The params map is serialized by the inherited gson into one JSON string and sent as the
        // single order parameter.
        return request(new TypeToken<Map<String, String>>() {}.getType(), "pay/wxOrder", "order", gson.toJson(params));
    }

    public List<XPathModel> getXPathList() throws Exception
    {
        return request(listOf(XPathModel.class), "book/xpath");
    }

    /** 收藏 (collect) 或取消收藏一本书 */
    public boolean collectBook(String userId, String pwd, String bookId, boolean collect) throws Exception
    {
        // collect goes as a parameter on one path, so adding and removing use the same endpoint.
        return request(Boolean.class, "book/collect", "userId", userId, "pwd", pwd, "bookId", bookId, "collect", collect);
    }

    /** 下载失败时重试用的主机 */
    public ConfigInfo getDownloadConfig() throws Exception
    {
        return request(ConfigInfo.class, "config/download");
    }

    /** 在线书的章节列表 (不含正文) */
    public List<OnLineChapterInfo> getOnLineChapterList(String bookId) throws Exception
    {
        return request(listOf(OnLineChapterInfo.class), "book/chapters", "bookId", bookId);
    }

    /** 一章的正文; 收费章节须已购买 */
    public String getChapterContent(String userId, String pwd, String bookId, String chapterId) throws Exception
    {
        // The chapter reply is read as a raw JsonObject rather than a model class.
        JsonObject chapter = request(JsonObject.class, "book/chapter", "userId", userId, "pwd", pwd,
                "bookId", bookId, "chapterId", chapterId);
        // Only the content member is returned. If it is missing, get returns null and getAsString
        // throws NullPointerException.
        return chapter.get("content").getAsString();
    }

    /**
     * A page (25 books) of a list. kind: search, category (sort: BookSearchTask.BOOK_SEARCH_TYPE name),
     * rank, tag, author, partner, vip, special; value: the keyword or id.
     */
    public List<Book> getBooks(String kind, String value, String sort, int page) throws Exception
    {
        // All list kinds share this one endpoint, and only the four parameter values differ
        // between them.
        return request(listOf(Book.class), "book/list", "kind", kind, "value", value, "sort", sort, "page", page);
    }

    public List<Category> getCategoryList() throws Exception
    {
        return request(listOf(Category.class), "book/categoryList");
    }

    /** tags of the books of a category (of all books for -1) */
    public List<BookTag> getTags(String categoryId) throws Exception
    {
        // categoryId is a string, so -1 is sent as the text -1.
        return request(listOf(BookTag.class), "book/tags", "categoryId", categoryId);
    }

    public List<Rank> getSubRanks(String rankId) throws Exception
    {
        return request(listOf(Rank.class), "book/subRanks", "rankId", rankId);
    }

    public AdvertLocation getAdvertLocation() throws Exception
    {
        return request(AdvertLocation.class, "advert/locations");
    }

    public List<Book> getUploadBooks(String uid, String pwd, int page) throws Exception
    {
        return request(listOf(Book.class), "book/uploads", "userId", uid, "pwd", pwd, "page", page);
    }

    /** 1 = own update check (checkUpdate), 2 = Umeng update, other = none */
    public int getUpdateChannel() throws Exception
    {
        // The Integer result is unboxed on return, so a null reply throws NullPointerException.
        return request(Integer.class, "config/updateChannel");
    }

    /** "CurrentVerDesc", "CurrentVerURL" of a version newer than versionCode; empty when none */
    public HashMap<String, String> checkUpdate(int versionCode) throws Exception
    {
        // HashMap in the TypeToken matches the declared return type, and versionCode goes as a
        // number parameter.
        return request(new TypeToken<HashMap<String, String>>() {}.getType(), "config/update", "versionCode", versionCode);
    }

    public CloundInfo getCloundInfo() throws Exception
    {
        return request(CloundInfo.class, "config/cloudInfo");
    }

    /** the hot page's sections with their books; layout: sections as JSON, empty for the server's own */
    public List<HotSection> getHotPage(String layout) throws Exception
    {
        // layout is passed unchanged, and the sections come back with their books in one list.
        return request(listOf(HotSection.class), "book/hot", "layout", layout);
    }

    public List<RankGenre> getRankGenres() throws Exception
    {
        return request(listOf(RankGenre.class), "book/rankGenres");
    }
}
