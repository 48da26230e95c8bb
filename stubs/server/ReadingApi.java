// Stand-in for the app's own server (not available): book details and downloads (favourites, download hosts).
package server;

import com.google.gson.JsonObject;

import java.util.Map;

/** Collecting a book, and the hosts a failed download is tried again on. */
class ReadingApi
{
    static void register(Map<String, Server.Api> routes, Store s)
    {
        routes.put("book/collect", p -> s.collect(p.s("userId"), p.s("pwd"), p.s("bookId"), p.s("collect").equals("true")));
        routes.put("config/download", p -> downloadConfig());
    }

    /** This server itself is the only mirror host; each host is tried twice. */
    static JsonObject downloadConfig()
    {
        JsonObject c = new JsonObject();
        c.addProperty("downloadurlprefix", "127.0.0.1");
        c.addProperty("domain", "");
        c.addProperty("downloadingInfo", "0:0:2");
        return c;
    }
}
