// Stand-in for the app's own server (not available): finding books in the catalogue (lists, categories, tags, ranks, adverts).
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import server.Server.ApiException;

/** Book lists of the catalogue, 25 a page, and what the list screens show around them. */
class FindApi
{
    static final int PAGE_SIZE = 25;

    static void register(Map<String, Server.Api> routes, Store s)
    {
        routes.put("book/list", p -> page(books(s, p.s("kind"), p.s("value"), p.s("sort")), p.i("page")));
        routes.put("book/categoryList", p -> categoryList(s));
        routes.put("book/tags", p -> tags(s, p.s("categoryId")));
        routes.put("book/subRanks", p -> subRanks(s, p.s("rankId")));
        routes.put("advert/locations", p -> s.data("adverts"));
    }

    /**
     * kind and value: search (keyword in title or author), category (id, -1 for all; sort one of
     * _free _new _paid _realfree _comments _recommended), rank (id, or "rankId_categoryId"), tag
     * (id), author, partner (id), vip ("K"+keyword, "C"+category id, other codes all VIP books),
     * special (book list id).
     */
    static List<JsonObject> books(Store s, String kind, String value, String sort) throws ApiException
    {
        List<JsonObject> all = objects(s.list("books"));
        switch (kind)
        {
            case "search":
                if (value.trim().isEmpty())
                {
                    throw new ApiException(1, "请输入关键字");
                }
                return sorted(s, filter(all, b -> matches(b, value)), "clicks");
            case "category":
                List<JsonObject> list = value.equals("-1") ? all : filter(all, b -> str(b, "categoryID").equals(value));
                switch (sort)
                {
                    case "_free":
                        return sorted(s, filter(list, b -> coin(b) == 0), "clicks");
                    case "_paid":
                        return sorted(s, filter(list, b -> coin(b) > 0), "clicks");
                    case "_realfree":
                        return sorted(s, filter(list, b -> coin(b) == 0), "finished");
                    case "_new":
                        return sorted(s, list, "createDate");
                    case "_comments":
                        return sorted(s, list, "rating");
                    default:
                        return sorted(s, list, "recommended");
                }
            case "rank":
                String[] ids = value.split("_");
                JsonObject rank = find(s.list("ranks"), "ID", ids[0]);
                // "new" (最新上架) and "recommend" (编辑推荐) are ranks the app makes itself
                String by = rank != null ? str(rank, "sort") : ids[0].equals("new") ? "createDate" : ids[0].equals("recommend") ? "recommended" : null;
                if (by == null)
                {
                    throw new ApiException(1, "榜单不存在");
                }
                return sorted(s, ids.length > 1 ? filter(all, b -> str(b, "categoryID").equals(ids[1])) : all, by);
            case "tag":
                JsonObject tag = find(s.list("tags"), "tagID", value);
                if (tag == null)
                {
                    throw new ApiException(1, "标签不存在");
                }
                return sorted(s, filter(all, b -> b.getAsJsonArray("tags").contains(tag.get("tagName"))), "clicks");
            case "author":
                return sorted(s, filter(all, b -> str(b, "bookAuthor").equals(value)), "createDate");
            case "partner":
                return sorted(s, filter(all, b -> str(b, "partnerId").equals(value)), "clicks");
            case "vip":
                String rest = value.length() > 0 ? value.substring(1) : "";
                return sorted(s, filter(all, b -> b.get("vip").getAsBoolean() && (value.startsWith("K") ? matches(b, rest)
                        : !value.startsWith("C") || str(b, "categoryID").equals(rest))), "clicks");
            case "special":
                JsonObject special = find(s.list("specials"), "seriesID", value);
                if (special == null)
                {
                    throw new ApiException(1, "书单不存在");
                }
                List<JsonObject> books = new ArrayList<>();
                for (JsonElement id : special.getAsJsonArray("bookIds"))
                {
                    books.addAll(filter(all, b -> str(b, "bookID").equals(id.getAsString())));
                }
                return books;
            default:
                throw new ApiException(1, "未知书单");
        }
    }

    /**
     * Most first by: clicks, createDate, rating (average of the book's comments), finished (complete
     * books only, by clicks), collects (collects of the book lists holding it), recommended (number of
     * book lists holding it); clicks decide ties.
     */
    static List<JsonObject> sorted(Store s, List<JsonObject> list, String by)
    {
        Comparator<JsonObject> c;
        switch (by)
        {
            case "createDate":
                c = Comparator.comparing((JsonObject b) -> str(b, "createDate"));
                break;
            case "rating":
                c = Comparator.comparingDouble((JsonObject b) -> objects(s.list("comments")).stream()
                        .filter(m -> str(m, "bookId").equals(str(b, "bookID"))).mapToInt(m -> m.get("bookRating").getAsInt()).average().orElse(0));
                break;
            case "collects":
            case "recommended":
                c = Comparator.comparingInt((JsonObject b) -> objects(s.list("specials")).stream()
                        .filter(sp -> sp.getAsJsonArray("bookIds").contains(b.get("bookID")))
                        .mapToInt(sp -> by.equals("collects") ? sp.get("collects").getAsInt() : 1).sum());
                break;
            default:
                c = (a, b) -> 0;
        }
        List<JsonObject> result = new ArrayList<>(list);
        if (by.equals("finished"))
        {
            result.removeIf(b -> b.get("writestatus").getAsInt() != 0);
        }
        result.sort(c.thenComparingInt((JsonObject b) -> b.get("clicks").getAsInt()).reversed());
        return result;
    }

    static List<JsonObject> page(List<JsonObject> list, int page)
    {
        int from = Math.min(list.size(), (Math.max(page, 1) - 1) * PAGE_SIZE);
        return new ArrayList<>(list.subList(from, Math.min(list.size(), from + PAGE_SIZE)));
    }

    /** The categories as the app's Category: id and name. */
    static List<JsonObject> categoryList(Store s)
    {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : objects(s.list("categories")))
        {
            JsonObject o = new JsonObject();
            o.addProperty("id", c.get("categoryID").getAsInt());
            o.addProperty("name", str(c, "categoryName"));
            list.add(o);
        }
        return list;
    }

    /** Tags carried by the books of the category (of all books for -1). */
    static List<JsonObject> tags(Store s, String categoryId)
    {
        List<JsonObject> books = filter(objects(s.list("books")), b -> categoryId.equals("-1") || str(b, "categoryID").equals(categoryId));
        return filter(objects(s.list("tags")), t -> books.stream().anyMatch(b -> b.getAsJsonArray("tags").contains(t.get("tagName"))));
    }

    /** A rank split by category: one rank per category that has books, listed by "rankId_categoryId". */
    static List<JsonObject> subRanks(Store s, String rankId) throws ApiException
    {
        JsonObject rank = find(s.list("ranks"), "ID", rankId);
        if (rank == null)
        {
            throw new ApiException(1, "榜单不存在");
        }
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : objects(s.list("categories")))
        {
            if (find(s.list("books"), "categoryID", str(c, "categoryID")) != null)
            {
                JsonObject r = rank.deepCopy();
                r.addProperty("ID", rankId + "_" + str(c, "categoryID"));
                r.addProperty("rankName", str(c, "categoryName") + str(rank, "rankName"));
                r.addProperty("type", "1");
                list.add(r);
            }
        }
        return list;
    }

    private static boolean matches(JsonObject b, String keyword)
    {
        String k = keyword.trim().toLowerCase();
        return str(b, "bookTitle").toLowerCase().contains(k) || str(b, "bookAuthor").toLowerCase().contains(k);
    }

    private static int coin(JsonObject b)
    {
        return b.get("chapterCoin").getAsInt();
    }

    private static List<JsonObject> objects(JsonElement array)
    {
        List<JsonObject> list = new ArrayList<>();
        array.getAsJsonArray().forEach(e -> list.add(e.getAsJsonObject()));
        return list;
    }

    private static List<JsonObject> filter(List<JsonObject> list, Predicate<JsonObject> p)
    {
        List<JsonObject> result = new ArrayList<>();
        list.stream().filter(p).forEach(result::add);
        return result;
    }

    private static JsonObject find(JsonElement array, String key, String value)
    {
        return filter(objects(array), o -> str(o, key).equals(value)).stream().findFirst().orElse(null);
    }

    private static String str(JsonObject o, String k)
    {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }
}
