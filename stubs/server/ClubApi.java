// Stand-in for the app's own server (not available): the book club (comments, seek-book posts, replies, praises, reviews), book lists (create, collect, grant) and web pages.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import server.Server.ApiException;

/** Posts and book lists from catalog.json; replies, praises, collects, grants and new lists kept in memory. */
class ClubApi
{
    private final Store s;
    /** post id -> its replies, oldest first */
    private final Map<String, List<JsonObject>> replies = new HashMap<>();
    /** post id -> users who praised it */
    private final Map<String, Set<String>> praisers = new HashMap<>();
    /** book list id -> users who collected it */
    private final Map<String, Set<String>> collectors = new HashMap<>();
    private final List<JsonObject> grants = new ArrayList<>();
    private int seq;

    static void register(Map<String, Server.Api> routes, Store s)
    {
        ClubApi c = new ClubApi(s);
        routes.put("club/clubs", p -> c.clubs(p.s("bookIds")));
        routes.put("club/comments", p -> c.comments(p.s("kind"), p.s("value"), p.i("page")));
        routes.put("club/seekBooks", p -> page(c.filter("seekBooks", o -> p.s("userId").isEmpty() || str(o, "userId").equals(p.s("userId"))), p.i("page"), 10));
        routes.put("club/replies", p -> c.replies(p.s("targetId"), p.s("type").equals("Seek"), p.i("page")));
        routes.put("club/reply", p -> c.reply(p.s("userId"), p.s("pwd"), p.s("targetId"), p.s("replyTargetId"), p.s("text")));
        routes.put("club/praises", p -> c.praises(p.s("targetId")));
        routes.put("club/praise", p -> c.praise(p.s("userId"), p.s("pwd"), p.s("targetId")));
        routes.put("club/reviews", p -> c.reviews(p.i("page")));
        routes.put("series/list", p -> c.specials(p.s("type"), p.s("userId"), p.i("page")));
        routes.put("series/create", p -> c.create(p.s("userId"), p.s("pwd"), p.s("name"), p.s("desc"), p.s("bookIds")));
        routes.put("series/info", p -> c.info(p.s("seriesId")));
        routes.put("series/collect", p -> c.collect(p.s("userId"), p.s("pwd"), p.s("seriesId"), true));
        routes.put("series/uncollect", p -> c.collect(p.s("userId"), p.s("pwd"), p.s("seriesId"), false));
        routes.put("series/grant", p -> c.grant(p.s("userId"), p.s("pwd"), p.s("seriesId"), p.i("gold")));
        routes.put("series/grants", p -> page(c.grants(p.s("seriesId")), p.i("page"), 20));
    }

    private ClubApi(Store s)
    {
        this.s = s;
        JsonElement seed = s.list("replies");
        for (JsonElement e : seed == null ? new JsonArray() : seed.getAsJsonArray())
        {
            JsonObject r = e.getAsJsonObject();
            JsonObject poster = find(o -> str(o, "nickName").equals(str(r, "nickName")));
            addReply(str(r, "targetId"), null, poster == null ? "" : str(poster, "userId"), str(r, "nickName"),
                    poster == null ? "" : str(poster, "userIconURL"), str(r, "content"), r.get("addTime").getAsLong());
        }
    }

    /** A web page of data/web as text/html. */
    static void page(HttpExchange ex, File dataDir) throws IOException
    {
        File f = new File(dataDir, ex.getRequestURI().getPath());
        byte[] body = f.isFile() && !f.getPath().contains("..") ? Files.readAllBytes(f.toPath()) : new byte[0];
        ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        ex.sendResponseHeaders(body.length > 0 ? 200 : 404, body.length > 0 ? body.length : -1);
        try (OutputStream os = ex.getResponseBody())
        {
            os.write(body);
        }
    }

    // ---- book club

    /** A club for each known book: its post count. */
    List<JsonObject> clubs(String bookIds)
    {
        List<JsonObject> list = new ArrayList<>();
        for (String id : new LinkedHashSet<>(List.of(bookIds.split(":::"))))
        {
            for (JsonObject b : filter("books", o -> str(o, "bookID").equals(id.trim())))
            {
                JsonObject c = new JsonObject();
                c.addProperty("bookId", str(b, "bookID"));
                for (String k : new String[]{"bookTitle", "bookAuthor", "bookCoverURL"})
                {
                    c.addProperty(k, str(b, k));
                }
                c.addProperty("postCount", filter("comments", o -> str(o, "bookId").equals(str(b, "bookID"))).size());
                list.add(c);
            }
        }
        return list;
    }

    /** kind book (value = book id), good, mine (value = user id); newest first, 10 a page. */
    List<JsonObject> comments(String kind, String value, int page) throws ApiException
    {
        String key = kind.equals("book") ? "bookId" : kind.equals("mine") ? "userId" : kind.equals("good") ? "good" : null;
        if (key == null)
        {
            throw new ApiException(1, "未知书评列表");
        }
        String v = kind.equals("good") ? "true" : value;
        return page(filter("comments", o -> str(o, key).equals(v)), page, 10);
    }

    List<JsonObject> replies(String targetId, boolean seek, int page) throws ApiException
    {
        post(targetId);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject r : replies.getOrDefault(targetId, new ArrayList<>()))
        {
            JsonObject o = r.deepCopy();
            o.add(seek ? "postReplyId" : "replyId", o.remove("id"));
            o.add(seek ? "floorPostReplyId" : "floorReplyId", o.remove("floorId"));
            list.add(o);
        }
        return page(list, page, 10);
    }

    /** A reply to the post, or (replyTargetId) to one of its replies, on that reply's floor. */
    boolean reply(String userId, String pwd, String targetId, String replyTargetId, String text) throws ApiException
    {
        JsonObject u = s.authUser(userId, pwd);
        post(targetId);
        if (text.trim().isEmpty())
        {
            throw new ApiException(1, "回复内容不能为空");
        }
        JsonObject to = null;
        for (JsonObject r : replies.getOrDefault(targetId, new ArrayList<>()))
        {
            to = str(r, "id").equals(replyTargetId) ? r : to;
        }
        if (!replyTargetId.isEmpty() && to == null)
        {
            throw new ApiException(1, "回复的目标不存在");
        }
        addReply(targetId, to, userId, str(u, "nickName"), str(u, "userIconURL"), text.trim(), System.currentTimeMillis());
        return true;
    }

    List<JsonObject> praises(String targetId) throws ApiException
    {
        post(targetId);
        List<JsonObject> list = new ArrayList<>();
        for (String id : praisers.getOrDefault(targetId, new LinkedHashSet<>()))
        {
            JsonObject p = new JsonObject();
            p.addProperty("userId", id);
            p.addProperty("userIconURL", s.findUser(id) == null ? "" : str(s.findUser(id), "userIconURL"));
            list.add(0, p);
        }
        return list;
    }

    /** Once per user and post. */
    boolean praise(String userId, String pwd, String targetId) throws ApiException
    {
        s.authUser(userId, pwd);
        post(targetId);
        if (!praisers.computeIfAbsent(targetId, k -> new LinkedHashSet<>()).add(userId))
        {
            throw new ApiException(1, "你已经赞过了");
        }
        return true;
    }

    /** The comments as reviews, newest first, 25 a page. */
    List<JsonObject> reviews(int page)
    {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : page(filter("comments", o -> true), page, 25))
        {
            JsonObject r = new JsonObject();
            r.addProperty("reviewId", str(c, "bookCommentsID"));
            r.addProperty("bookID", str(c, "bookId"));
            for (String k : new String[]{"bookTitle", "bookAuthor", "bookCoverURL", "nickName"})
            {
                r.addProperty(k, str(c, k));
            }
            r.addProperty("content", str(c, "bookComments"));
            r.add("addTime", c.get("bookCommentsDate"));
            list.add(r);
        }
        return list;
    }

    // ---- book lists

    /** type all (newest first), hot (most collected), favourited / create (by userId); 20 a page. */
    List<JsonObject> specials(String type, String userId, int page) throws ApiException
    {
        List<JsonObject> list;
        switch (type)
        {
            case "all":
            case "hot":
                list = filter("specials", o -> true);
                break;
            case "favourited":
                list = filter("specials", o -> collectors.getOrDefault(str(o, "seriesID"), Set.of()).contains(userId));
                break;
            case "create":
                list = filter("specials", o -> str(o, "createUserID").equals(userId));
                break;
            default:
                throw new ApiException(1, "未知书单列表");
        }
        list.replaceAll(this::special);
        list.sort((type.equals("hot") ? Comparator.comparingInt((JsonObject o) -> o.get("favouritedNum").getAsInt())
                : Comparator.comparing((JsonObject o) -> str(o, "createDate"))).reversed());
        return page(list, page, 20);
    }

    /** A list of the known books among bookIds (":::"), its cover the first book's. */
    JsonObject create(String userId, String pwd, String name, String desc, String bookIds) throws ApiException
    {
        JsonObject u = s.authUser(userId, pwd);
        if (name.trim().isEmpty() || desc.trim().isEmpty())
        {
            throw new ApiException(1, "请填写书单标题和简介");
        }
        JsonArray ids = new JsonArray();
        String cover = null;
        for (String id : new LinkedHashSet<>(List.of(bookIds.split(":::"))))
        {
            for (JsonObject b : filter("books", o -> str(o, "bookID").equals(id.trim())))
            {
                ids.add(str(b, "bookID"));
                cover = cover == null ? str(b, "bookCoverURL") : cover;
            }
        }
        if (ids.size() == 0)
        {
            throw new ApiException(1, "请添加书籍");
        }
        JsonObject o = new JsonObject();
        o.addProperty("seriesID", "u" + (++seq));
        o.addProperty("seriesName", name.trim());
        o.addProperty("seriesDesc", desc.trim());
        o.addProperty("createUserID", userId);
        o.addProperty("createNickName", str(u, "nickName"));
        o.addProperty("userIconUrl", str(u, "userIconURL"));
        o.addProperty("createDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        o.addProperty("imageUrl", cover);
        o.addProperty("collects", 0);
        o.add("bookIds", ids);
        s.list("specials").getAsJsonArray().add(o);
        return special(o);
    }

    /** The list with its gold granted, the number of granters and of collects. */
    JsonObject info(String seriesId) throws ApiException
    {
        JsonObject o = special(series(seriesId));
        List<JsonObject> mine = grants(seriesId);
        o.addProperty("exceptionalGoldNum", mine.stream().mapToInt(g -> g.get("goldNum").getAsInt()).sum());
        o.addProperty("exceptionalPepleNum", mine.stream().map(g -> str(g, "userId")).distinct().count());
        return o;
    }

    /** Collect or uncollect; the creator cannot collect his own list. */
    boolean collect(String userId, String pwd, String seriesId, boolean collect) throws ApiException
    {
        s.authUser(userId, pwd);
        if (str(series(seriesId), "createUserID").equalsIgnoreCase(userId))
        {
            throw new ApiException(1, "不能收藏自己的书单");
        }
        Set<String> set = collectors.computeIfAbsent(seriesId, k -> new LinkedHashSet<>());
        if (collect)
        {
            set.add(userId);
        }
        else
        {
            set.remove(userId);
        }
        return true;
    }

    /** Moves gold from the user to the list's creator; answers the user's gold left. */
    float grant(String userId, String pwd, String seriesId, int gold) throws ApiException
    {
        JsonObject u = s.authUser(userId, pwd);
        JsonObject sp = series(seriesId);
        if (gold <= 0)
        {
            throw new ApiException(1, "打赏金币数无效");
        }
        if (str(sp, "createUserID").equalsIgnoreCase(userId))
        {
            throw new ApiException(1, "不能打赏自己的书单");
        }
        float left = u.get("androidGoldNum").getAsFloat() - gold;
        if (left < 0)
        {
            throw new ApiException(3, "金币不足，请先充值");
        }
        u.addProperty("androidGoldNum", left);
        JsonObject creator = s.findUser(str(sp, "createUserID"));
        if (creator != null)
        {
            creator.addProperty("androidGoldNum", creator.get("androidGoldNum").getAsFloat() + gold);
        }
        JsonObject g = new JsonObject();
        g.addProperty("seriesId", seriesId);
        g.addProperty("userId", userId);
        g.addProperty("nickName", str(u, "nickName"));
        g.addProperty("userIconURL", str(u, "userIconURL"));
        g.addProperty("goldNum", gold);
        g.addProperty("grantTime", System.currentTimeMillis());
        grants.add(0, g);
        return left;
    }

    List<JsonObject> grants(String seriesId)
    {
        List<JsonObject> list = new ArrayList<>();
        grants.stream().filter(g -> str(g, "seriesId").equals(seriesId)).forEach(list::add);
        return list;
    }

    // ---- helpers

    /** A reply answers the post's author, or the author of the reply to (on that reply's floor). */
    private void addReply(String targetId, JsonObject to, String userId, String nick, String icon, String text, long time)
    {
        JsonObject post = find(x -> str(x, "bookCommentsID").equals(targetId) || str(x, "postId").equals(targetId));
        List<JsonObject> list = replies.computeIfAbsent(targetId, k -> new ArrayList<>());
        JsonObject r = new JsonObject();
        r.addProperty("id", "r" + (++seq));
        r.addProperty("floorId", to == null ? str(r, "id") : str(to, "floorId"));
        r.addProperty("userId", userId);
        r.addProperty("nickName", nick);
        r.addProperty("userIconURL", icon);
        r.addProperty("replyNickName", str(to == null ? post : to, "nickName"));
        r.addProperty("content", text);
        r.addProperty("addTime", time);
        list.add(r);
    }

    /** A copy of the list with its book and collect counts. */
    private JsonObject special(JsonObject o)
    {
        JsonObject c = o.deepCopy();
        c.addProperty("bookCount", o.getAsJsonArray("bookIds").size());
        c.addProperty("favouritedNum", o.get("collects").getAsInt() + collectors.getOrDefault(str(o, "seriesID"), Set.of()).size());
        return c;
    }

    private JsonObject series(String seriesId) throws ApiException
    {
        for (JsonObject o : filter("specials", x -> str(x, "seriesID").equals(seriesId)))
        {
            return o;
        }
        throw new ApiException(1, "书单不存在");
    }

    /** A comment or seek-book post. */
    private JsonObject post(String id) throws ApiException
    {
        JsonObject o = find(x -> str(x, "bookCommentsID").equals(id) || str(x, "postId").equals(id));
        if (o == null)
        {
            throw new ApiException(1, "帖子不存在");
        }
        return o;
    }

    private JsonObject find(Predicate<JsonObject> p)
    {
        List<JsonObject> list = filter("comments", p);
        list.addAll(filter("seekBooks", p));
        return list.isEmpty() ? null : list.get(0);
    }

    /** Copies of the catalogue's items under key that match; posts newest first, with their counts. */
    private List<JsonObject> filter(String key, Predicate<JsonObject> p)
    {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : s.list(key).getAsJsonArray())
        {
            JsonObject o = e.getAsJsonObject();
            if (p.test(o))
            {
                list.add(key.equals("specials") ? o : o.deepCopy());
            }
        }
        if (key.equals("comments") || key.equals("seekBooks"))
        {
            String id = key.equals("comments") ? "bookCommentsID" : "postId";
            String time = key.equals("comments") ? "bookCommentsDate" : "addTime";
            for (JsonObject o : list)
            {
                o.addProperty("replyCount", replies.getOrDefault(str(o, id), List.of()).size());
                o.addProperty("praiseCount", o.get("praiseCount").getAsInt() + praisers.getOrDefault(str(o, id), Set.of()).size());
            }
            list.sort(Comparator.comparingLong((JsonObject o) -> o.get(time).getAsLong()).reversed());
        }
        return list;
    }

    private static List<JsonObject> page(List<JsonObject> list, int page, int size)
    {
        int from = Math.min(list.size(), (Math.max(page, 1) - 1) * size);
        return new ArrayList<>(list.subList(from, Math.min(list.size(), from + size)));
    }

    private static String str(JsonObject o, String k)
    {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }
}
