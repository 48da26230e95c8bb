// Stand-in for the app's own server (not available): a small working book server on the JDK's HttpServer.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Answers POST/GET api/&lt;path&gt; with {"code":0,"msg":"","returnJSON":...} (codes as in
 * com.pelverix.http.HttpService), serves book files under books/ (with Range), the update package under apps/ and generates a
 * plain PNG for any images/*.png. Data: catalog.json and books/ in the data directory.
 * Run: java server.Server [port] [dataDir]
 */
public class Server
{
    public static final int DEFAULT_PORT = com.pelverix.http.HttpService.DEFAULT_PORT;

    interface Api
    {
        Object call(Params p) throws ApiException;
    }

    /** An error answer: code as in HttpService (1 general, 2 password, 3 gold, 4 key, 5 bind gold, 6 tel). */
    static class ApiException extends Exception
    {
        final int code;

        ApiException(int code, String msg)
        {
            super(msg);
            this.code = code;
        }
    }

    static class Params extends HashMap<String, String>
    {
        String s(String k)
        {
            String v = get(k);
            return v == null ? "" : v;
        }

        int i(String k)
        {
            try
            {
                return Integer.parseInt(s(k).trim());
            } catch (NumberFormatException e)
            {
                return 0;
            }
        }
    }

    private static final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    private final Map<String, Api> routes = new LinkedHashMap<>();
    private final HttpServer http;
    public final Store store;

    private Server(int port, File dataDir) throws IOException
    {
        store = new Store(dataDir);
        Store s = store;
        routes.put("user/register", p -> s.register(p.s("userId"), p.s("pwd"), p.s("nickName")));
        routes.put("user/login", p -> s.login(p.s("userId"), p.s("pwd")));
        routes.put("user/logined", p -> s.loginedUsers());
        routes.put("user/addGold", p -> s.addGold(p.s("userId"), p.s("productId"), p.i("gold")));
        routes.put("user/sendCode", p -> s.sendCode(p.s("phone")));
        routes.put("user/verifyCode", p -> s.verifyCode(p.s("phone"), p.s("code"), p.i("type")));
        routes.put("user/bindTel", p -> s.bindTel(p.s("userId"), p.s("phone")));
        routes.put("user/update", p -> s.updateUser(p.s("userId"), p.s("pwd"), p.s("nickName"), p.s("gender"), p.s("intro"), p.s("icon")));
        routes.put("user/scanLogin", p -> s.scanLogin(p.s("userId"), p.s("pwd"), p.s("sid")));
        routes.put("user/syncProgress", p -> s.syncProgress(p.s("userId"), p.s("pwd"), p.s("params"), p.s("lastUpdateDate")));
        routes.put("user/installApps", p -> s.installApps("http://127.0.0.1:" + getPort() + "/"));
        routes.put("user/pickUpGold", p -> s.data("pickUpGold"));
        routes.put("user/searchHint", p -> s.searchHint());
        routes.put("book/categories", p -> s.categories(p.i("sexType")));
        routes.put("book/ranks", p -> s.list("ranks"));
        routes.put("book/hotTags", p -> s.hotTags());
        routes.put("book/hotKeys", p -> s.list("hotKeys"));
        routes.put("book/byIds", p -> s.booksByIds(p.s("ids")));
        routes.put("book/favorites", p -> s.favorites(p.s("userId"), p.s("pwd"), p.i("page")));
        routes.put("book/userLove", p -> s.userLove(p.s("userId")));
        routes.put("book/key", p -> s.bookKey(p.s("bookId")));
        routes.put("book/newKey", p -> s.newKey(p.s("bookId")));
        routes.put("book/readStatus", p -> s.readStatus(p.s("userId"), p.s("bookId"), p.s("status")));
        routes.put("book/xpath", p -> s.list("xpaths"));
        routes.put("book/chapters", p -> s.chapters(p.s("bookId")));
        routes.put("book/chapter", p -> s.chapter(p.s("userId"), p.s("pwd"), p.s("bookId"), p.s("chapterId")));
        routes.put("book/buyChapter", p -> s.buyChapter(p.s("userId"), p.s("pwd"), p.s("bookId"), p.s("chapterId")));
        routes.put("book/buyChapters", p -> s.buyChapters(p.s("userId"), p.s("pwd"), p.s("bookId"), p.s("chapterId"), p.i("count"), p.i("coin")));
        routes.put("book/buyChapterList", p -> s.buyChapterList(p.s("userId"), p.s("pwd"), p.s("bookId"), p.s("chapterIds"), p.i("coin")));
        routes.put("book/batchConfig", p -> s.batchConfig(p.s("bookId"), p.s("chapterId")));
        routes.put("book/boughtChapters", p -> s.boughtChapters(p.s("userId"), p.s("pwd"), p.s("bookId")));
        routes.put("book/vipCards", p -> s.vipCards());
        routes.put("user/info", p -> s.userInfo(p.s("userId"), p.s("pwd")));
        routes.put("user/vipInfo", p -> s.vipInfo(p.s("userId")));
        routes.put("user/buyRecords", p -> s.buyRecords(p.s("userId"), p.s("pwd")));
        routes.put("pay/alipayOrder", p -> s.alipayOrder(p.s("userId"), p.s("pwd"), p.s("orderId"), p.s("productId"), p.s("price"), p.s("subject")));
        routes.put("pay/alipayResult", p -> s.alipayResult(p.s("userId"), p.s("pwd"), p.s("orderId"), p.s("resultStatus")));
        routes.put("club/fancyAndSeek", p -> s.fancyAndSeek());
        routes.put("series/checkMd5", p -> s.checkMd5s(p.s("md5s")));
        routes.put("config/server", p -> s.data("serverConfig"));
        routes.put("pay/wxOrder", p -> s.wxOrder(p.s("order")));
        FindApi.register(routes, s);
        ReadingApi.register(routes, s);
        ClubApi.register(routes, s);
        UserApi.register(routes, s);
        HomeApi.register(routes, s);

        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/api/", this::api);
        http.createContext("/books/", ex -> sendFile(ex, new File(dataDir, ex.getRequestURI().getPath())));
        http.createContext("/apps/", ex -> sendFile(ex, new File(dataDir, ex.getRequestURI().getPath())));
        http.createContext("/images/", this::image);
        http.createContext("/web/", ex -> ClubApi.page(ex, dataDir));
        http.start();
    }

    public static Server start(int port) throws IOException
    {
        return start(port, new File(System.getProperty("server.data", "stubs/server/data")));
    }

    public static Server start(int port, File dataDir) throws IOException
    {
        return new Server(port, dataDir);
    }

    public void stop()
    {
        http.stop(0);
    }

    public int getPort()
    {
        return http.getAddress().getPort();
    }

    public static void main(String[] args) throws IOException
    {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        Server s = args.length > 1 ? start(port, new File(args[1])) : start(port);
        System.out.println("server on http://127.0.0.1:" + s.getPort() + "/");
    }

    private void api(HttpExchange ex) throws IOException
    {
        Params p = new Params();
        parse(p, ex.getRequestURI().getRawQuery());
        parse(p, new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        JsonObject res = new JsonObject();
        Api api = routes.get(ex.getRequestURI().getPath().substring("/api/".length()));
        try
        {
            if (api == null)
            {
                throw new ApiException(1, "未知接口");
            }
            Object result;
            synchronized (store)
            {
                result = api.call(p);
            }
            res.addProperty("code", 0);
            res.addProperty("msg", "");
            res.add("returnJSON", gson.toJsonTree(result));
        } catch (ApiException e)
        {
            res.addProperty("code", e.code);
            res.addProperty("msg", e.getMessage());
        } catch (RuntimeException e)
        {
            res.addProperty("code", 1);
            res.addProperty("msg", "服务器内部错误: " + e);
        }
        send(ex, 200, "application/json; charset=utf-8", gson.toJson(res).getBytes(StandardCharsets.UTF_8));
    }

    private static void parse(Params p, String form)
    {
        if (form == null || form.isEmpty())
        {
            return;
        }
        for (String pair : form.split("&"))
        {
            int eq = pair.indexOf('=');
            if (eq > 0)
            {
                p.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    /** Whole file (200) or, for "Range: bytes=n-", the rest from n (206); 416 past the end. */
    private static void sendFile(HttpExchange ex, File f) throws IOException
    {
        if (!f.isFile() || f.getPath().contains(".."))
        {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        String range = ex.getRequestHeaders().getFirst("Range");
        long from = range != null && range.matches("bytes=\\d+-") ? Long.parseLong(range.replaceAll("\\D", "")) : 0;
        if (from >= f.length() && from > 0)
        {
            send(ex, 416, "text/plain", new byte[0]);
            return;
        }
        byte[] data = new byte[(int) (f.length() - from)];
        try (RandomAccessFile raf = new RandomAccessFile(f, "r"))
        {
            raf.seek(from);
            raf.readFully(data);
        }
        if (from > 0)
        {
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (f.length() - 1) + "/" + f.length());
        }
        send(ex, from > 0 ? 206 : 200, "application/octet-stream", data);
    }

    /** A solid image whose colour comes from the file name, so each cover and avatar differs. */
    private void image(HttpExchange ex) throws IOException
    {
        String name = ex.getRequestURI().getPath();
        if (store.avatar(name) != null)
        {
            send(ex, 200, "image/png", store.avatar(name));
            return;
        }
        BufferedImage img = new BufferedImage(90, 120, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.45f, 0.85f);
        for (int y = 0; y < img.getHeight(); y++)
        {
            for (int x = 0; x < img.getWidth(); x++)
            {
                img.setRGB(x, y, y < 12 || y > 107 ? 0x555555 : rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        send(ex, 200, "image/png", out.toByteArray());
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException
    {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody())
        {
            os.write(body);
        }
    }
}
