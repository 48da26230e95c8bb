package com.pelverix.http;

import android.content.Context;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.google.inject.Singleton;
import com.pelverix.base.SupperApplication;
import com.pelverix.exception.GoldCoinTooLittleException;
import com.pelverix.exception.InvalidKeyException;
import com.pelverix.exception.PasswordInvalidException;
import com.pelverix.exception.ServerException;
import com.pelverix.exception.UserRepeatGetBindTelGoldException;
import com.pelverix.exception.UserTelRepeatException;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.lang.reflect.Type;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Base of the app's server services: the server's base URL, the URL helpers, and one request
 * helper that posts form parameters to base + "api/" + path and reads the JSON answer
 * {"code":0,"msg":"","returnJSON":...}. A non-zero code is mapped to the app's exceptions.
 */
@Singleton
public class HttpService
{
    /** Port of the server on this machine when no base URL is set. */
    public static final int DEFAULT_PORT = 8765;
    /** System property or default SharedPreferences key holding the server base URL. */
    public static final String KEY_BASE_URL = "server_base_url";

    public static final int CODE_OK = 0, CODE_ERROR = 1, CODE_PASSWORD_INVALID = 2, CODE_GOLD_TOO_LITTLE = 3,
            CODE_INVALID_KEY = 4, CODE_BIND_TEL_GOLD_REPEAT = 5, CODE_TEL_REPEAT = 6;

    protected static final Gson gson = new Gson();

    private static final OkHttpClient client = new OkHttpClient();

    static
    {
        client.setConnectTimeout(15, TimeUnit.SECONDS);
        client.setReadTimeout(30, TimeUnit.SECONDS);
    }

    public static String getBaseUrl()
    {
        String url = System.getProperty(KEY_BASE_URL);
        Context ctx = SupperApplication.getInstance();
        if ((url == null || url.length() == 0) && ctx != null)
        {
            url = PreferenceManager.getDefaultSharedPreferences(ctx).getString(KEY_BASE_URL, null);
        }
        if (url == null || url.trim().length() == 0)
        {
            url = "http://127.0.0.1:" + DEFAULT_PORT + "/";
        }
        url = url.trim();
        return url.endsWith("/") ? url : url + "/";
    }

    /** A path relative to the server becomes an absolute URL; absolute URLs and empty values stay. */
    public static String toFullUrl(String relativeUrl)
    {
        if (relativeUrl == null || relativeUrl.trim().length() == 0 || relativeUrl.matches("(?i)^[a-z]+://.*"))
        {
            return relativeUrl;
        }
        return getBaseUrl() + (relativeUrl.startsWith("/") ? relativeUrl.substring(1) : relativeUrl);
    }

    public static String getFullUrl(String relativeUrl)
    {
        return toFullUrl(relativeUrl);
    }

    public static String buildImageUrl(String path)
    {
        return toFullUrl(path);
    }

    public static String getFullImageUrl(String path)
    {
        return toFullUrl(path);
    }

    public static String getImageUrl(String relativeUrl)
    {
        return toFullUrl(relativeUrl);
    }

    public static String getDownloadUrl(String bookUrl)
    {
        return toFullUrl(bookUrl);
    }

    /** The same book file on a mirror host: host (plus "." + domain) replaces the base URL's host. */
    public static String getDownloadUrlByHost(String bookUrl, String host, String domain)
    {
        String mirrorHost = domain == null || domain.trim().length() == 0 ? host : host + "." + domain;
        String path = bookUrl.matches("(?i)^[a-z]+://.*") ? HttpUrl.parse(bookUrl).encodedPath().substring(1) : bookUrl;
        return HttpUrl.parse(getBaseUrl()).newBuilder().host(mirrorHost).build() + (path.startsWith("/") ? path.substring(1) : path);
    }

    protected static Type listOf(Class<?> c)
    {
        return TypeToken.getParameterized(List.class, c).getType();
    }

    /** Posts the name/value pairs (nulls left out) to api/path and returns returnJSON as type. */
    protected <T> T request(Type type, String path, Object... params) throws Exception
    {
        FormEncodingBuilder form = new FormEncodingBuilder();
        for (int i = 0; i + 1 < params.length; i += 2)
        {
            if (params[i + 1] != null)
            {
                form.add(String.valueOf(params[i]), String.valueOf(params[i + 1]));
            }
        }
        Request req = new Request.Builder().url(getBaseUrl() + "api/" + path).post(form.build()).build();
        Response res = client.newCall(req).execute();
        String body = res.body().string();
        if (!res.isSuccessful())
        {
            throw new ServerException("服务器错误(" + res.code() + ")");
        }
        JsonObject json = JsonParser.parseString(body).getAsJsonObject();
        int code = json.get("code").getAsInt();
        String msg = json.has("msg") ? json.get("msg").getAsString() : "";
        switch (code)
        {
            case CODE_OK:
                return gson.fromJson(json.get("returnJSON"), type);
            case CODE_PASSWORD_INVALID:
                throw new PasswordInvalidException(msg);
            case CODE_GOLD_TOO_LITTLE:
                throw new GoldCoinTooLittleException(msg);
            case CODE_INVALID_KEY:
                throw new InvalidKeyException(msg);
            case CODE_BIND_TEL_GOLD_REPEAT:
                throw new UserRepeatGetBindTelGoldException(msg);
            case CODE_TEL_REPEAT:
                throw new UserTelRepeatException(msg);
            default:
                throw new ServerException(msg);
        }
    }
}
