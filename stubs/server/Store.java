// Stand-in for the app's own server (not available): its data, the catalogue from catalog.json and users kept in memory.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import server.Server.ApiException;

/** The server's data and what each endpoint does with it. Callers hold the lock (Server synchronizes on it). */
public class Store
{
    private final JsonObject catalog;
    private final Map<String, JsonObject> books = new LinkedHashMap<>();
    private final Map<String, String> bookText = new HashMap<>();
    private final Map<String, String> bookMd5 = new HashMap<>();

    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    private final LinkedList<String> logins = new LinkedList<>();
    private final Map<String, Set<String>> favorites = new HashMap<>();
    private final Map<String, Set<String>> purchases = new HashMap<>();
    private final Map<String, Map<String, JsonObject>> progress = new HashMap<>();
    private final Map<String, String> progressStamp = new HashMap<>();
    private final Map<String, String> readStatus = new HashMap<>();
    private final Set<String> goldOnce = new HashSet<>();
    private int tempCount;

    public Store(File dataDir) throws IOException
    {
        catalog = JsonParser.parseString(read(new File(dataDir, "catalog.json"))).getAsJsonObject();
        for (JsonElement e : catalog.getAsJsonArray("books"))
        {
            JsonObject b = e.getAsJsonObject();
            byte[] file = Files.readAllBytes(new File(dataDir, b.get("bookURL").getAsString()).toPath());
            b.addProperty("bookSize", file.length);
            String id = b.get("bookID").getAsString();
            books.put(id, b);
            bookText.put(id, new String(file, StandardCharsets.UTF_8));
            bookMd5.put(hex("MD5", file), id);
        }
    }

    // ---- users and gold

    public JsonObject register(String userId, String pwd, String nickName) throws ApiException
    {
        if (userId.isEmpty() || pwd.isEmpty())
        {
            throw new ApiException(1, "账号和密码不能为空");
        }
        if (users.containsKey(userId))
        {
            throw new ApiException(1, "该账号已被注册");
        }
        return newUser(userId, pwd, nickName.isEmpty() ? userId : nickName, "bind").deepCopy();
    }

    /** Empty name and password: a new temporary user with a generated password. */
    public JsonObject login(String userId, String pwd) throws ApiException
    {
        JsonObject u;
        if (userId.isEmpty() && pwd.isEmpty())
        {
            tempCount++;
            u = newUser("t" + (100000 + tempCount), UUID.randomUUID().toString().replace("-", ""), "游客" + tempCount, "temp");
        }
        else
        {
            u = auth(userId, pwd);
        }
        logins.remove(u.get("userID").getAsString());
        logins.addFirst(u.get("userID").getAsString());
        return u.deepCopy();
    }

    /** The latest logins first, without their tokens. */
    public List<JsonObject> loginedUsers()
    {
        List<JsonObject> list = new ArrayList<>();
        for (String id : logins.subList(0, Math.min(10, logins.size())))
        {
            JsonObject u = users.get(id).deepCopy();
            u.remove("lgaxy");
            list.add(u);
        }
        return list;
    }

    /** Gold for a task; the phone-binding reward only once per user. */
    public boolean addGold(String userId, String productId, int gold) throws ApiException
    {
        JsonObject u = user(userId);
        if (gold <= 0)
        {
            throw new ApiException(1, "金币数量无效");
        }
        if (productId.equals("bind") && !goldOnce.add(userId + ":bind"))
        {
            throw new ApiException(5, "您已经领取过绑定手机的奖励");
        }
        if (productId.equals("sign") && !goldOnce.add(userId + ":sign:" + new SimpleDateFormat("yyyy-MM-dd").format(new Date())))
        {
            throw new ApiException(5, "今天已经签到过了，明天再来吧");
        }
        u.addProperty("androidGoldNum", u.get("androidGoldNum").getAsFloat() + gold);
        return true;
    }

    // ---- phone codes, phone binding and user data

    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, String> tels = new HashMap<>();
    private final Map<String, byte[]> avatars = new java.util.concurrent.ConcurrentHashMap<>();
    private final java.util.Random random = new java.util.Random();

    /** Issues a new 6-digit code for the phone (the SMS the user would get); kept until it is used. */
    public boolean sendCode(String phone) throws ApiException
    {
        if (!phone.matches("\\d{5,15}"))
        {
            throw new ApiException(1, "手机号码无效");
        }
        smsCodes.put(phone, String.format("%06d", random.nextInt(1000000)));
        return true;
    }

    /** The code last issued for the phone, null when none is pending. */
    public String smsCode(String phone)
    {
        return smsCodes.get(phone);
    }

    /**
     * Checks and uses up the code; answers the user bound to the phone (null when none). Type 1
     * (phone login) registers a user for an unbound phone, type 2 (forgotten password) needs one.
     */
    public JsonObject verifyCode(String phone, String code, int type) throws ApiException
    {
        if (code.isEmpty() || !code.equals(smsCodes.get(phone)))
        {
            throw new ApiException(1, "验证码错误");
        }
        smsCodes.remove(phone);
        if (!tels.containsKey(phone) && type == 1)
        {
            register(phone, UUID.randomUUID().toString().replace("-", ""), "书友" + phone.substring(phone.length() - 4));
            bindTel(phone, phone);
        }
        if (!tels.containsKey(phone) && type == 2)
        {
            throw new ApiException(1, "该手机号没有绑定账号");
        }
        return tels.containsKey(phone) ? users.get(tels.get(phone)).deepCopy() : null;
    }

    /** Binds the phone to the user (who becomes a bound, formal user); a phone is bound once. */
    public boolean bindTel(String userId, String phone) throws ApiException
    {
        JsonObject u = user(userId);
        if (!phone.matches("\\d{5,15}"))
        {
            throw new ApiException(1, "手机号码无效");
        }
        if (tels.containsKey(phone))
        {
            throw new ApiException(6, "该手机号已被绑定,请更换其他手机号");
        }
        tels.remove(str(u, "tel"));
        tels.put(phone, userId);
        u.addProperty("tel", phone);
        u.addProperty("userType", "bind");
        return true;
    }

    /** Changes the user's profile; an uploaded avatar (base64) is served at a new image URL. */
    public JsonObject updateUser(String userId, String pwd, String nickName, String gender, String intro, String icon)
            throws ApiException
    {
        JsonObject u = auth(userId, pwd);
        u.addProperty("nickName", nickName);
        u.addProperty("gender", gender);
        u.addProperty("userIntro", intro);
        if (!icon.isEmpty())
        {
            String path = "images/avatar_" + userId + "_" + (avatars.size() + 1) + ".png";
            avatars.put("/" + path, java.util.Base64.getMimeDecoder().decode(icon));
            u.addProperty("userIconURL", path);
        }
        return u.deepCopy();
    }

    private final Map<String, String> webSessions = new HashMap<>();

    /** A web page's login QR code (session sid) scanned by a logged-in user: that session is the user's. */
    public boolean scanLogin(String userId, String pwd, String sid) throws ApiException
    {
        auth(userId, pwd);
        if (sid.isEmpty())
        {
            throw new ApiException(1, "二维码无效");
        }
        webSessions.put(sid, userId);
        return true;
    }

    /** The user a web session was logged in as by scanning, null when none. */
    public String webSessionUser(String sid)
    {
        return webSessions.get(sid);
    }

    /** An uploaded avatar by its URL path (/images/...), null when none. */
    public byte[] avatar(String path)
    {
        return avatars.get(path);
    }

    /**
     * Keeps each uploaded entry that is new or read later than the stored one, stamped with the
     * server time, and returns the user's entries stamped after lastUpdateDate (all when empty).
     */
    public List<JsonObject> syncProgress(String userId, String pwd, String params, String lastUpdateDate) throws ApiException
    {
        auth(userId, pwd);
        Map<String, JsonObject> mine = progress.computeIfAbsent(userId, k -> new LinkedHashMap<>());
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        for (JsonElement e : JsonParser.parseString(params.isEmpty() ? "[]" : params).getAsJsonArray())
        {
            JsonObject p = e.getAsJsonObject();
            String bookId = str(p, "bookid");
            JsonObject old = mine.get(bookId);
            if (!bookId.isEmpty() && (old == null || str(p, "lastReadDate").compareTo(str(old, "lastReadDate")) > 0))
            {
                mine.put(bookId, p);
                progressStamp.put(userId + ":" + bookId, now);
            }
        }
        List<JsonObject> changed = new ArrayList<>();
        for (JsonObject p : mine.values())
        {
            if (progressStamp.get(userId + ":" + str(p, "bookid")).compareTo(lastUpdateDate) > 0)
            {
                changed.add(p);
            }
        }
        return changed;
    }

    // ---- catalogue

    public JsonElement list(String key)
    {
        return catalog.getAsJsonArray(key);
    }

    /** The install-app tasks, each app's file and icon as a full address on this server (base). */
    public JsonArray installApps(String base)
    {
        JsonArray apps = catalog.getAsJsonArray("installApps").deepCopy();
        for (JsonElement e : apps)
        {
            for (String k : new String[] {"app_href", "app_icon_href"})
            {
                e.getAsJsonObject().addProperty(k, base + str(e.getAsJsonObject(), k));
            }
        }
        return apps;
    }

    public JsonElement data(String key)
    {
        return catalog.getAsJsonObject(key);
    }

    /** Categories for the reader's sex (1 male, 2 female; sexType 0 = both), with their book counts. */
    public List<JsonObject> categories(int sexType)
    {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : catalog.getAsJsonArray("categories"))
        {
            JsonObject c = e.getAsJsonObject().deepCopy();
            int sex = c.get("sexType").getAsInt();
            if (sex == 0 || sex == sexType)
            {
                c.addProperty("bookCount", books.values().stream().filter(b -> str(b, "categoryID").equals(str(c, "categoryID"))).count());
                list.add(c);
            }
        }
        return list;
    }

    /** Tags carried by at least one book, the most used first. */
    public List<JsonObject> hotTags()
    {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : catalog.getAsJsonArray("tags"))
        {
            JsonObject t = e.getAsJsonObject().deepCopy();
            long n = books.values().stream().filter(b -> b.getAsJsonArray("tags").contains(t.get("tagName"))).count();
            t.addProperty("bookCount", n);
            if (n > 0)
            {
                list.add(t);
            }
        }
        list.sort(Comparator.comparingLong((JsonObject t) -> t.get("bookCount").getAsLong()).reversed());
        return list;
    }

    /** Titles of the five most read books, joined by ":::". */
    public String searchHint()
    {
        StringBuilder sb = new StringBuilder();
        books.values().stream().sorted(Comparator.comparingInt((JsonObject b) -> b.get("clicks").getAsInt()).reversed()).limit(5)
                .forEach(b -> sb.append(sb.length() > 0 ? ":::" : "").append(str(b, "bookTitle")));
        return sb.toString();
    }

    /** ids joined by ":::"; unknown ids are left out. */
    public List<JsonObject> booksByIds(String ids)
    {
        List<JsonObject> list = new ArrayList<>();
        for (String id : ids.split(":::"))
        {
            if (books.containsKey(id.trim()))
            {
                list.add(books.get(id.trim()));
            }
        }
        return list;
    }

    /** Adds the book to the user's favourites (collect) or takes it out. */
    public boolean collect(String userId, String pwd, String bookId, boolean collect) throws ApiException
    {
        auth(userId, pwd);
        book(bookId);
        Set<String> mine = favorites.computeIfAbsent(userId, k -> new LinkedHashSet<>());
        if (collect)
        {
            mine.add(bookId);
        }
        else
        {
            mine.remove(bookId);
        }
        return true;
    }

    /** A page of the lists' size, page 1 first. */
    public List<JsonObject> favorites(String userId, String pwd, int page) throws ApiException
    {
        auth(userId, pwd);
        return FindApi.page(booksByIds(String.join(":::", favorites.getOrDefault(userId, new LinkedHashSet<>()))), page);
    }

    /**
     * Books the user may like: the most read unread books of the categories of the books the user
     * keeps, reads or bought; the most read unread books when there are none.
     */
    public List<JsonObject> userLove(String userId) throws ApiException
    {
        user(userId);
        Set<String> known = new HashSet<>(favorites.getOrDefault(userId, new HashSet<>()));
        known.addAll(progress.getOrDefault(userId, new HashMap<>()).keySet());
        for (String p : purchases.getOrDefault(userId, new HashSet<>()))
        {
            known.add(p.substring(0, p.indexOf(':')));
        }
        Set<String> cats = new HashSet<>();
        for (JsonObject b : booksByIds(String.join(":::", known)))
        {
            cats.add(str(b, "categoryID"));
        }
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject b : books.values())
        {
            if (!known.contains(str(b, "bookID")) && (cats.isEmpty() || cats.contains(str(b, "categoryID"))))
            {
                list.add(b);
            }
        }
        list.sort(Comparator.comparingInt((JsonObject b) -> b.get("clicks").getAsInt()).reversed());
        return list.subList(0, Math.min(6, list.size()));
    }

    /** The book's key: a digest of its file. */
    public String bookKey(String bookId) throws ApiException
    {
        if (!books.containsKey(bookId))
        {
            throw new ApiException(4, "书籍密钥无效");
        }
        return hex("SHA-1", bookText.get(bookId).getBytes(StandardCharsets.UTF_8));
    }

    public JsonObject newKey(String bookId) throws ApiException
    {
        JsonObject k = new JsonObject();
        k.addProperty("key", bookKey(bookId));
        return k;
    }

    public boolean readStatus(String userId, String bookId, String status) throws ApiException
    {
        user(userId);
        book(bookId);
        readStatus.put(userId + ":" + bookId, status);
        return true;
    }

    // ---- chapters and purchases

    /** The chapter list, without the texts. */
    public List<JsonObject> chapters(String bookId) throws ApiException
    {
        List<JsonObject> list = split(bookId);
        list.forEach(c -> c.remove("content"));
        return list;
    }

    /** Chapters start at lines "第...章"; the first freeChapters are free, the others cost chapterCoin. */
    private List<JsonObject> split(String bookId) throws ApiException
    {
        JsonObject b = book(bookId);
        List<JsonObject> list = new ArrayList<>();
        JsonObject c = null;
        for (String line : bookText.get(bookId).split("\n"))
        {
            if (line.matches("^第.{1,8}章.*"))
            {
                c = new JsonObject();
                int n = list.size() + 1;
                c.addProperty("id", String.valueOf(n));
                c.addProperty("name", line.trim());
                c.addProperty("coin", n <= b.get("freeChapters").getAsInt() ? 0 : b.get("chapterCoin").getAsInt());
                c.addProperty("type", 0);
                c.addProperty("content", "");
                list.add(c);
            }
            else if (c != null)
            {
                c.addProperty("content", str(c, "content") + line + "\n");
            }
        }
        return list;
    }

    public JsonObject chapter(String userId, String pwd, String bookId, String chapterId) throws ApiException
    {
        JsonObject c = findChapter(bookId, chapterId);
        if (c.get("coin").getAsInt() > 0)
        {
            auth(userId, pwd);
            if (!purchases.getOrDefault(userId, new HashSet<>()).contains(bookId + ":" + chapterId)
                    && !(book(bookId).get("vip").getAsBoolean() && vipEnd.getOrDefault(userId, 0L) > System.currentTimeMillis()))
            {
                throw new ApiException(1, "请先购买本章");
            }
        }
        return c;
    }

    /** Takes the chapter's price from the user's gold, once; too little gold is refused. */
    public JsonObject buyChapter(String userId, String pwd, String bookId, String chapterId) throws ApiException
    {
        JsonObject u = auth(userId, pwd);
        int coin = findChapter(bookId, chapterId).get("coin").getAsInt();
        float gold = u.get("androidGoldNum").getAsFloat();
        Set<String> mine = purchases.computeIfAbsent(userId, k -> new LinkedHashSet<>());
        if (mine.contains(bookId + ":" + chapterId))
        {
            coin = 0;
        }
        else if (gold < coin)
        {
            throw new ApiException(3, "金币不足，请先充值");
        }
        mine.add(bookId + ":" + chapterId);
        u.addProperty("androidGoldNum", gold - coin);
        JsonObject r = new JsonObject();
        r.addProperty("buyCoin", coin);
        r.addProperty("androidGoldNum", gold - coin);
        return r;
    }

    // ---- batch purchases, purchase records, VIP and Alipay orders

    private static final long DAY = 24L * 3600 * 1000;
    private final Map<String, List<JsonObject>> buyRecords = new HashMap<>();
    private final Map<String, Long> vipEnd = new HashMap<>();
    private final Map<String, JsonObject> alipayOrders = new HashMap<>();

    /** The chapters from chapterId ("-1": the first) on, at most count. */
    private List<JsonObject> chapterRange(String bookId, String chapterId, int count) throws ApiException
    {
        List<JsonObject> all = chapters(bookId);
        int from = 0;
        while (!chapterId.equals("-1") && from < all.size() && !str(all.get(from), "id").equals(chapterId))
        {
            from++;
        }
        if (from == all.size())
        {
            throw new ApiException(1, "章节不存在");
        }
        return all.subList(from, from + Math.min(all.size() - from, Math.max(count, 1)));
    }

    /** Full price of the paid chapters; a book discount is the price of each. */
    private static int price(JsonObject book, List<JsonObject> chapters)
    {
        int sum = 0;
        for (JsonObject c : chapters)
        {
            int coin = c.get("coin").getAsInt();
            sum += coin > 0 && book.get("discountGoldNum").getAsInt() > 0 ? book.get("discountGoldNum").getAsInt() : coin;
        }
        return sum;
    }

    /** Tiers: "0" the start chapter, then 10, 40, 100 chapters, each offered when the chapters left go past the tier before. */
    public List<JsonObject> batchConfig(String bookId, String chapterId) throws ApiException
    {
        int left = chapterRange(bookId, chapterId, Integer.MAX_VALUE).size(), before = 0;
        List<JsonObject> list = new ArrayList<>();
        for (int n : new int[] {0, 10, 40, 100})
        {
            if (n == 0 || left > before)
            {
                List<JsonObject> cs = chapterRange(bookId, chapterId, n);
                JsonObject t = new JsonObject();
                t.addProperty("ID", n);
                t.addProperty("coin", price(book(bookId), cs));
                t.addProperty("name", str(cs.get(cs.size() - 1), "name"));
                list.add(t);
            }
            before = Math.max(n, 1);
        }
        return list;
    }

    /** count chapters from chapterId on at the tier's discount (10: 90%, 40: 80%, 100: 70%); never above coin, the price shown. */
    public JsonObject buyChapters(String userId, String pwd, String bookId, String chapterId, int count, int coin) throws ApiException
    {
        JsonObject u = auth(userId, pwd), b = book(bookId);
        List<JsonObject> cs = unbought(userId, bookId, chapterRange(bookId, chapterId, count));
        return pay(u, b, cs, (int) (price(b, cs) * (count >= 100 ? 0.7f : count >= 40 ? 0.8f : count >= 10 ? 0.9f : 1f)), coin);
    }

    /** The chosen chapters (ids joined by ",") at the batch download discount (10: 95%, 40: 90%, 100: 80%, rounded up); never above coin. */
    public JsonObject buyChapterList(String userId, String pwd, String bookId, String chapterIds, int coin) throws ApiException
    {
        JsonObject u = auth(userId, pwd), b = book(bookId);
        List<JsonObject> cs = new ArrayList<>();
        for (String id : chapterIds.split(","))
        {
            cs.add(findChapter(bookId, id));
        }
        cs = unbought(userId, bookId, cs);
        int n = cs.size();
        JsonObject r = pay(u, b, cs, (int) Math.ceil(price(b, cs) * (n >= 100 ? 0.8f : n >= 40 ? 0.9f : n >= 10 ? 0.95f : 1f)), coin);
        r.addProperty("downUrl", "api/book/chapter");
        return r;
    }

    private List<JsonObject> unbought(String userId, String bookId, List<JsonObject> chapters)
    {
        Set<String> mine = purchases.getOrDefault(userId, new HashSet<>());
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : chapters)
        {
            if (c.get("coin").getAsInt() > 0 && !mine.contains(bookId + ":" + str(c, "id")))
            {
                list.add(c);
            }
        }
        return list;
    }

    /** Takes the price from the user's gold, marks the chapters bought and records the purchase. */
    private JsonObject pay(JsonObject u, JsonObject b, List<JsonObject> chapters, int price, int shown) throws ApiException
    {
        float gold = u.get("androidGoldNum").getAsFloat();
        if (price > shown)
        {
            throw new ApiException(1, "价格有变动，请刷新后重试");
        }
        if (gold < price)
        {
            throw new ApiException(3, "金币不足，请先充值");
        }
        String userId = str(u, "userID"), bookId = str(b, "bookID");
        for (JsonObject c : chapters)
        {
            purchases.computeIfAbsent(userId, k -> new LinkedHashSet<>()).add(bookId + ":" + str(c, "id"));
        }
        u.addProperty("androidGoldNum", gold - price);
        if (!chapters.isEmpty())
        {
            JsonObject rec = new JsonObject();
            rec.addProperty("userId", userId);
            rec.addProperty("bookId", bookId);
            rec.addProperty("bookTitle", str(b, "bookTitle"));
            rec.addProperty("chapterName", str(chapters.get(0), "name") + (chapters.size() > 1 ? " 等" + chapters.size() + "章" : ""));
            rec.addProperty("goldNum", price);
            rec.addProperty("buyTime", System.currentTimeMillis());
            buyRecords.computeIfAbsent(userId, k -> new ArrayList<>()).add(0, rec);
        }
        JsonObject r = new JsonObject();
        r.addProperty("buyCoin", price);
        r.addProperty("androidGoldNum", gold - price);
        return r;
    }

    /** Ids of the book's chapters the user bought. */
    public List<String> boughtChapters(String userId, String pwd, String bookId) throws ApiException
    {
        auth(userId, pwd);
        List<String> ids = new ArrayList<>();
        for (String p : purchases.getOrDefault(userId, new HashSet<>()))
        {
            if (p.startsWith(bookId + ":"))
            {
                ids.add(p.substring(bookId.length() + 1));
            }
        }
        return ids;
    }

    /** The user's purchases, the latest first. */
    public List<JsonObject> buyRecords(String userId, String pwd) throws ApiException
    {
        auth(userId, pwd);
        return buyRecords.getOrDefault(userId, new ArrayList<>());
    }

    public JsonObject userInfo(String userId, String pwd) throws ApiException
    {
        return auth(userId, pwd).deepCopy();
    }

    /** The user's VIP record: end time and days left (rounded up, 0 when over). */
    public JsonObject vipInfo(String userId) throws ApiException
    {
        user(userId);
        long end = vipEnd.getOrDefault(userId, 0L), left = end - System.currentTimeMillis();
        JsonObject v = new JsonObject();
        v.addProperty("userID", userId);
        v.addProperty("vipEndTime", end);
        v.addProperty("vipFreeTime", left > 0 ? (left + DAY - 1) / DAY : 0);
        return v;
    }

    /** One card of VIP books for boys and one for girls (by their categories' sex; 0 = both). */
    public List<JsonObject> vipCards()
    {
        List<JsonObject> cards = new ArrayList<>();
        for (int sex = 1; sex <= 2; sex++)
        {
            JsonArray list = new JsonArray();
            for (JsonObject b : books.values())
            {
                for (JsonElement e : catalog.getAsJsonArray("categories"))
                {
                    int s = e.getAsJsonObject().get("sexType").getAsInt();
                    if (b.get("vip").getAsBoolean() && str(e.getAsJsonObject(), "categoryID").equals(str(b, "categoryID")) && (s == 0 || s == sex))
                    {
                        list.add(b);
                    }
                }
            }
            JsonObject card = new JsonObject();
            card.addProperty("id", String.valueOf(sex));
            card.addProperty("name", sex == 1 ? "男生VIP精选" : "女生VIP精选");
            card.add("bookList", list);
            cards.add(card);
        }
        return cards;
    }

    /** An unpaid Alipay order for a product "gold_N" (N gold) or "vip_N" (N days); answers the order string for the Alipay app. */
    public String alipayOrder(String userId, String pwd, String orderId, String productId, String price, String subject) throws ApiException
    {
        auth(userId, pwd);
        if (!productId.matches("(gold|vip)_\\d+") || alipayOrders.containsKey(orderId))
        {
            throw new ApiException(1, "订单无效");
        }
        JsonObject o = new JsonObject();
        o.addProperty("userId", userId);
        o.addProperty("productId", productId);
        alipayOrders.put(orderId, o);
        return "out_trade_no=\"" + orderId + "\"&subject=\"" + subject + "\"&total_fee=\"" + price + "\"";
    }

    /**
     * The app reports Alipay's answer for its order; "9000" (paid) fulfils it once: gold added or
     * VIP time extended. (Alipay would confirm the payment here; its stand-in never pays unless a
     * test says so.) Answers the user's VIP record.
     */
    public JsonObject alipayResult(String userId, String pwd, String orderId, String resultStatus) throws ApiException
    {
        JsonObject u = auth(userId, pwd), o = alipayOrders.get(orderId);
        if (o == null || !str(o, "userId").equals(userId))
        {
            throw new ApiException(1, "订单不存在");
        }
        if (resultStatus.equals("9000") && !o.has("paid"))
        {
            o.addProperty("paid", true);
            String[] p = str(o, "productId").split("_");
            int n = Integer.parseInt(p[1]);
            if (p[0].equals("gold"))
            {
                u.addProperty("androidGoldNum", u.get("androidGoldNum").getAsFloat() + n);
            }
            else
            {
                vipEnd.put(userId, Math.max(vipEnd.getOrDefault(userId, 0L), System.currentTimeMillis()) + n * DAY);
            }
        }
        return vipInfo(userId);
    }

    // ---- book club, uploads, payment

    /** GoodCount: comments picked as good (精品区); PostCount: seek-book posts (书荒区). */
    public Map<String, Integer> fancyAndSeek()
    {
        int good = 0;
        for (JsonElement e : catalog.getAsJsonArray("comments"))
        {
            good += e.getAsJsonObject().get("good").getAsBoolean() ? 1 : 0;
        }
        Map<String, Integer> m = new HashMap<>();
        m.put("GoodCount", good);
        m.put("PostCount", catalog.getAsJsonArray("seekBooks").size());
        return m;
    }

    /** md5 of a book file -> the id of the server's book with that content, "" when unknown. */
    public Map<String, String> checkMd5s(String md5s)
    {
        Map<String, String> m = new LinkedHashMap<>();
        for (JsonElement e : JsonParser.parseString(md5s.isEmpty() ? "[]" : md5s).getAsJsonArray())
        {
            m.put(e.getAsString(), bookMd5.getOrDefault(e.getAsString().toLowerCase(), uploadMd5.getOrDefault(e.getAsString().toLowerCase(), "")));
        }
        return m;
    }

    /** WeChat Pay is not available here: an order is checked, then refused as unpaid. */
    public Object wxOrder(String order) throws ApiException
    {
        JsonObject o = JsonParser.parseString(order.isEmpty() ? "{}" : order).getAsJsonObject();
        user(str(o, "UserId"));
        throw new ApiException(1, "微信支付未开通，订单未支付");
    }

    // ---- helpers

    /** The user's own record (changes stay) when the password matches; for the endpoint files. */
    JsonObject authUser(String userId, String pwd) throws ApiException
    {
        return auth(userId, pwd);
    }

    /** The user's own record, null when unknown. */
    JsonObject findUser(String userId)
    {
        return users.get(userId);
    }

    /** The user's reading progress by book id (empty when none); for the endpoint files. */
    Map<String, JsonObject> progressOf(String userId)
    {
        return progress.getOrDefault(userId, new HashMap<>());
    }

    /** md5 of an uploaded book file -> its book id (UserApi); checkMd5s knows these too. */
    final Map<String, String> uploadMd5 = new HashMap<>();

    private JsonObject newUser(String userId, String pwd, String nickName, String userType)
    {
        JsonObject u = new JsonObject();
        u.addProperty("userID", userId);
        u.addProperty("nickName", nickName);
        u.addProperty("lgaxy", pwd);
        u.addProperty("userIconURL", "images/avatar_" + userId + ".png");
        u.addProperty("userRoleID", "1999");
        u.addProperty("androidGoldNum", 0f);
        u.addProperty("userType", userType);
        users.put(userId, u);
        return u;
    }

    private JsonObject user(String userId) throws ApiException
    {
        JsonObject u = users.get(userId);
        if (u == null)
        {
            throw new ApiException(1, "用户不存在");
        }
        return u;
    }

    /** The user, when the password (the login token lgaxy) matches. */
    private JsonObject auth(String userId, String pwd) throws ApiException
    {
        JsonObject u = users.get(userId);
        if (u == null || !str(u, "lgaxy").equals(pwd))
        {
            throw new ApiException(2, "用户名或密码错误");
        }
        return u;
    }

    private JsonObject book(String bookId) throws ApiException
    {
        JsonObject b = books.get(bookId);
        if (b == null)
        {
            throw new ApiException(1, "书籍不存在");
        }
        return b;
    }

    private JsonObject findChapter(String bookId, String chapterId) throws ApiException
    {
        for (JsonObject c : split(bookId))
        {
            if (str(c, "id").equals(chapterId))
            {
                return c;
            }
        }
        throw new ApiException(1, "章节不存在");
    }

    private static String str(JsonObject o, String k)
    {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }

    private static String read(File f) throws IOException
    {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    private static String hex(String algorithm, byte[] data)
    {
        try
        {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance(algorithm).digest(data))
            {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e)
        {
            throw new IllegalStateException(e);
        }
    }
}
