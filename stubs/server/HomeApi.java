// Stand-in for the app's own server (not available): what the home screen asks at start-up (update, version) and its hot and rank pages.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import server.Server.ApiException;

/** Update channel and check, the latest version, the hot page's sections and the rank genres. */
class HomeApi
{
    static void register(Map<String, Server.Api> routes, Store s)
    {
        routes.put("config/updateChannel", p -> s.data("serverConfig").getAsJsonObject().get("updateChannel"));
        routes.put("config/update", p -> update(s, p.i("versionCode")));
        routes.put("config/cloudInfo", p -> cloudInfo(s));
        routes.put("book/hot", p -> hot(s, p.s("layout")));
        routes.put("book/rankGenres", p -> rankGenres(s));
    }

    /** The newer version's description and package, empty when versionCode is the latest. */
    static Map<String, String> update(Store s, int versionCode)
    {
        JsonObject u = s.data("update").getAsJsonObject();
        Map<String, String> map = new HashMap<>();
        if (versionCode < u.get("versionCode").getAsInt())
        {
            map.put("CurrentVerDesc", u.get("desc").getAsString());
            map.put("CurrentVerURL", u.get("url").getAsString());
        }
        return map;
    }

    static JsonObject cloudInfo(Store s)
    {
        JsonObject o = new JsonObject();
        o.add("currentVer", s.data("update").getAsJsonObject().get("currentVer"));
        return o;
    }

    /** Each section of the layout (the app's, else the catalogue's) with the first count books of its rank. */
    static List<JsonObject> hot(Store s, String layout) throws ApiException
    {
        JsonArray sections = layout.trim().isEmpty() ? s.list("hotLayout").getAsJsonArray() : JsonParser.parseString(layout).getAsJsonArray();
        List<JsonObject> page = new ArrayList<>();
        for (JsonElement e : sections)
        {
            JsonObject section = e.getAsJsonObject().deepCopy();
            List<JsonObject> books = FindApi.books(s, "rank", section.get("rankId").getAsString(), "");
            JsonArray shown = new JsonArray();
            books.stream().limit(section.get("count").getAsInt()).forEach(shown::add);
            section.add("books", shown);
            page.add(section);
        }
        return page;
    }

    /** The genres with their ranks; "rankId_categoryId" is the rank within one category. */
    static List<JsonObject> rankGenres(Store s)
    {
        List<JsonObject> genres = new ArrayList<>();
        for (JsonElement e : s.list("rankGenres").getAsJsonArray())
        {
            JsonObject g = e.getAsJsonObject();
            JsonObject genre = new JsonObject();
            genre.add("ID", g.get("ID"));
            genre.add("typename", g.get("typename"));
            JsonArray ranks = new JsonArray();
            for (JsonElement id : g.getAsJsonArray("ranks"))
            {
                String[] ids = id.getAsString().split("_");
                JsonObject rank = find(s.list("ranks"), "ID", ids[0]).deepCopy();
                if (ids.length > 1)
                {
                    rank.addProperty("ID", id.getAsString());
                    rank.addProperty("rankName", find(s.list("categories"), "categoryID", ids[1]).get("categoryName").getAsString()
                            + rank.get("rankName").getAsString());
                    rank.addProperty("type", "1");
                }
                ranks.add(rank);
            }
            genre.add("ranklist", ranks);
            genres.add(genre);
        }
        return genres;
    }

    private static JsonObject find(JsonElement array, String key, String value)
    {
        for (JsonElement e : array.getAsJsonArray())
        {
            if (e.getAsJsonObject().get(key).getAsString().equals(value))
            {
                return e.getAsJsonObject();
            }
        }
        throw new IllegalStateException(key + " " + value);
    }
}
