/*
 * Sends GET and POST requests with HttpURLConnection on a shared thread pool and reports each
 * result to a CallBack on the worker thread. The public methods build the url or the body and its
 * content type, doAsync runs the request, open configures the connection and writes any body, read
 * drains the reply as UTF-8, and encode builds the query or form string. doGetForInputStream is
 * the one synchronous call and hands back the open stream.
 */
package com.dalrafen.sdk.util.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Http工具类，异步请求在工作线程执行并在该线程回调
 */
public class HttpUtils {
    private static final int TIMEOUT = 15000;
    /**
     * A cached pool creates threads as needed and reuses idle ones, so concurrent requests do not
     * queue behind each other.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public interface CallBack {
        void onRequestComplete(HttpResponse result);

        void onError(Exception e);
    }

    public static void doGetAsync(String url, CallBack callBack) {
        doGetAsync(url, null, callBack);
    }

    public static void doGetAsync(String url, Map<String, String> params, CallBack callBack) {
        String query = encode(params);
        // An empty query leaves the url alone; otherwise it joins with & when the url already has
        // a query, so a base ending ?x=1 plus a=2 gives ?x=1&a=2.
        if (!query.isEmpty()) {
            url += (url.contains("?") ? "&" : "?") + query;
        }
        doAsync(url, "GET", null, null, callBack);
    }

    public static void doPostAsync(String url, Map<String, String> params, CallBack callBack) {
        // A null or empty map still gives a non-null "" body, so the request goes out as a POST
        // with an empty form body.
        doAsync(url, "POST", "application/x-www-form-urlencoded; charset=UTF-8", encode(params), callBack);
    }

    public static void doPostAsync(String url, String body, CallBack callBack) {
        doAsync(url, "POST", "application/json; charset=UTF-8", body, callBack);
    }

    /**
     * 同步GET，返回内容的输入流
     */
    public static InputStream doGetForInputStream(String url) throws IOException {
        // The caller owns the stream and must close it; HttpURLConnection's getInputStream throws
        // IOException for status 400 and above.
        return open(url, "GET", null, null).getInputStream();
    }

    private static void doAsync(final String url, final String method, final String contentType, final String body, final CallBack callBack) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                HttpResponse response;
                try {
                    HttpURLConnection conn = open(url, method, contentType, body);
                    int code = conn.getResponseCode();
                    // For codes 400 and up the body comes from the error stream, which may be
                    // null; read turns null into "".
                    response = new HttpResponse(code, read(code >= 400 ? conn.getErrorStream() : conn.getInputStream()));
                    conn.disconnect();
                } catch (IOException e) {
                    // An IOException reaches onError and the return skips onRequestComplete, so a
                    // failed request gives only the error callback.
                    if (callBack != null) {
                        callBack.onError(e);
                    }
                    return;
                }
                // A null callBack is allowed; the request still runs and its result is dropped.
                if (callBack != null) {
                    callBack.onRequestComplete(response);
                }
            }
        });
    }

    private static HttpURLConnection open(String url, String method, String contentType, String body) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // Connect and read each time out after 15000 ms, which surfaces as an IOException in
        // doAsync.
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        conn.setRequestMethod(method);
        // Only a non-null body turns on output; GET calls pass null, so they write nothing.
        if (body != null) {
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", contentType);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        return conn;
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        // try-with-resources closes the stream even when a read fails.
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = input.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // Bytes are collected first and decoded once, so a multi-byte UTF-8 character split
            // across two 4096-byte reads stays intact.
            return out.toString("UTF-8");
        }
    }

    /**
     * 参数编码为 a=1&b=2 ，值为null的参数不发送
     */
    private static String encode(Map<String, String> params) {
        StringBuilder builder = new StringBuilder();
        if (params != null) {
            // Pairs follow the map's iteration order and keys and values are URL-encoded, so {a:
            // "x y", b: null} gives a=x+y.
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getValue() == null) {
                    continue;
                }
                if (builder.length() > 0) {
                    builder.append('&');
                }
                try {
                    builder.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    // UTF-8 is supported on every Java platform, so this branch only satisfies the
                    // checked exception.
                    throw new IllegalStateException(e);
                }
            }
        }
        return builder.toString();
    }
}
