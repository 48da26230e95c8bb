// Stand-in for the app's own server (not available): the user's reading figures, book uploads, install-app downloads and messages.
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import server.Server.ApiException;

/** Uploads (by file MD5) and install-app downloads kept in memory; figures computed from the user's progress. */
class UserApi
{
    /** downloads allowed per install-app task unless the app gives app_quota */
    static final int DEFAULT_QUOTA = 100;

    private final Store s;
    /** userId:md5 -> the bytes received so far */
    private final Map<String, ByteArrayOutputStream> parts = new HashMap<>();
    /** uploaded book id -> the book */
    private final Map<String, JsonObject> uploads = new HashMap<>();
    /** user -> ids of the books the user uploaded, in upload order */
    private final Map<String, Set<String>> userUploads = new HashMap<>();
    /** app id -> users who downloaded it */
    private final Map<String, Set<String>> appDownloads = new HashMap<>();

    private UserApi(Store s)
    {
        this.s = s;
    }

    static void register(Map<String, Server.Api> routes, Store s)
    {
        UserApi u = new UserApi(s);
        routes.put("user/experience", p -> u.experience(p.s("userId"), p.s("pwd")));
        routes.put("user/downloadApp", p -> u.downloadApp(p.s("userId"), p.s("appId")));
        routes.put("user/messages", p -> u.messages());
        routes.put("series/upload", p -> u.upload(p.s("userId"), p.s("pwd"), p.s("md5").toLowerCase(), p.s("title"), p.s("author"),
                p.s("format"), Long.parseLong(p.s("total")), Long.parseLong(p.s("offset")), p.s("data")));
        routes.put("book/uploads", p -> u.uploads(p.s("userId"), p.s("pwd"), p.i("page")));
    }

    /**
     * Books read and finished (100%), reading time estimated from the part of each book read (3 bytes
     * a character, 500 characters a minute) and the number of days on which books were last read.
     */
    Map<String, String> experience(String userId, String pwd) throws ApiException
    {
        s.authUser(userId, pwd);
        int read = 0, finished = 0;
        double chars = 0;
        Set<String> days = new HashSet<>();
        for (JsonObject p : s.progressOf(userId).values())
        {
            float percent = p.get("totalPercent").getAsFloat();
            read++;
            finished += percent >= 100 ? 1 : 0;
            chars += p.get("bookSize").getAsLong() / 3.0 * Math.min(percent, 100) / 100;
            days.add(str(p, "lastReadDate").split(" ")[0]);
        }
        long minutes = Math.round(chars / 500);
        Map<String, String> m = new HashMap<>();
        m.put("bookCount", read + "本");
        m.put("completeCount", finished + "本");
        m.put("readTime", minutes >= 60 ? minutes / 60 + "小时" + minutes % 60 + "分钟" : minutes + "分钟");
        m.put("days", days.size() + "天");
        return m;
    }

    /** "1": the user may download the app (counted once per user); "-2": its quota is used up. */
    String downloadApp(String userId, String appId) throws ApiException
    {
        if (s.findUser(userId) == null)
        {
            throw new ApiException(1, "用户不存在");
        }
        for (JsonElement e : s.list("installApps").getAsJsonArray())
        {
            JsonObject app = e.getAsJsonObject();
            if (str(app, "app_id").equals(appId))
            {
                Set<String> users = appDownloads.computeIfAbsent(appId, k -> new HashSet<>());
                int quota = app.has("app_quota") ? app.get("app_quota").getAsInt() : DEFAULT_QUOTA;
                if (!users.contains(userId) && users.size() >= quota)
                {
                    return "-2";
                }
                users.add(userId);
                return "1";
            }
        }
        throw new ApiException(1, "应用不存在");
    }

    /** The five newest books of the catalogue, as messages that open the book. */
    List<JsonObject> messages()
    {
        List<JsonObject> books = new ArrayList<>();
        s.list("books").getAsJsonArray().forEach(e -> books.add(e.getAsJsonObject()));
        books.sort(Comparator.comparing((JsonObject b) -> str(b, "createDate")).reversed());
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject b : books.subList(0, Math.min(5, books.size())))
        {
            JsonObject m = new JsonObject();
            m.addProperty("title", "新书上架:《" + str(b, "bookTitle") + "》");
            m.addProperty("coverUrl", str(b, "bookCoverURL"));
            m.addProperty("clickUrl", "bookid:" + str(b, "bookID"));
            list.add(m);
        }
        return list;
    }

    /**
     * One part (base64 data at offset) of a book file of total bytes. The last part checks the MD5
     * and answers the book's id ("u" + the start of the MD5); earlier parts answer "".
     */
    String upload(String userId, String pwd, String md5, String title, String author, String format, long total, long offset, String data)
            throws ApiException
    {
        s.authUser(userId, pwd);
        String key = userId + ":" + md5;
        ByteArrayOutputStream buf = offset == 0 ? new ByteArrayOutputStream() : parts.get(key);
        if (buf == null || buf.size() != offset)
        {
            throw new ApiException(1, "上传数据不连续，请重新上传");
        }
        byte[] bytes = Base64.getDecoder().decode(data);
        buf.write(bytes, 0, bytes.length);
        parts.put(key, buf);
        if (buf.size() < total)
        {
            return "";
        }
        parts.remove(key);
        if (!md5(buf.toByteArray()).equals(md5))
        {
            throw new ApiException(1, "文件校验失败，请重新上传");
        }
        String id = s.uploadMd5.computeIfAbsent(md5, k -> "u" + k.substring(0, 12));
        if (!uploads.containsKey(id))
        {
            JsonObject b = new JsonObject();
            b.addProperty("bookID", id);
            b.addProperty("bookTitle", title);
            b.addProperty("bookAuthor", author);
            b.addProperty("bookSize", total);
            b.addProperty("bookFormat", format);
            b.addProperty("bookDesc", "用户上传");
            b.addProperty("uploadUserID", userId);
            uploads.put(id, b);
        }
        userUploads.computeIfAbsent(userId, k -> new LinkedHashSet<>()).add(id);
        return id;
    }

    /** The user's uploaded books, the latest first, 25 a page. */
    List<JsonObject> uploads(String userId, String pwd, int page) throws ApiException
    {
        s.authUser(userId, pwd);
        List<JsonObject> list = new ArrayList<>();
        for (String id : userUploads.getOrDefault(userId, new LinkedHashSet<>()))
        {
            list.add(0, uploads.get(id));
        }
        return FindApi.page(list, page);
    }

    private static String md5(byte[] data)
    {
        try
        {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data))
            {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e)
        {
            throw new IllegalStateException(e);
        }
    }

    private static String str(JsonObject o, String k)
    {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }
}
