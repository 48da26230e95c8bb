/*
 * Builds OkHttp requests with merged headers and runs them on one shared client. buildRequest
 * makes the request and execute either runs it on the calling thread or queues it; the static
 * block sets the 15 s connect and 30 s read timeouts once, for every call.
 */
package com.core.sdk.utils;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.util.Map;
import java.util.concurrent.TimeUnit;

public class OKHttpUtil {

    private static final OkHttpClient client = new OkHttpClient();

    static {
        client.setConnectTimeout(15, TimeUnit.SECONDS);
        client.setReadTimeout(30, TimeUnit.SECONDS);
    }

    /** A bodiless request; otherHeaders override defHeaders of the same name. */
    public static Request buildRequest(String url, HttpUtil.Method method, Map<String, String> otherHeaders, Map<String, String> defHeaders) {
        Request.Builder builder = new Request.Builder().url(url)
                .method(method.name(), method == HttpUtil.Method.GET ? null : RequestBody.create(null, new byte[0]));
        if (defHeaders != null) {
            for (Map.Entry<String, String> e : defHeaders.entrySet()) {
                builder.header(e.getKey(), e.getValue());
            }
        }
        if (otherHeaders != null) {
            // header() replaces any value set before, which is why the default headers are applied
            // first and otherHeaders win on a shared name.
            for (Map.Entry<String, String> e : otherHeaders.entrySet()) {
                builder.header(e.getKey(), e.getValue());
            }
        }
        return builder.build();
    }

    /** Runs the request now and returns its response, or with a callback queues it and returns null. */
    public static Response execute(Request request, Callback callback) throws Exception {
        if (callback != null) {
            // With a callback the response goes to the callback on OkHttp's own thread, so the
            // caller gets null and must not use the return value.
            client.newCall(request).enqueue(callback);
            return null;
        }
        return client.newCall(request).execute();
    }
}
