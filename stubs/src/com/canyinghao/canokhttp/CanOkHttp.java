// Stand-in for the CanOkHttp library (com.canyinghao:canokhttp): a fluent request builder on top of
// OkHttp 3. One instance describes one request:
//   CanOkHttp.getInstance().url(u).add(k, v).addHeader(k, v)...get() / post()
// then either setCallBack(cb) (asynchronous, callbacks on the main thread) or execute()
// (synchronous, returns the okhttp3.Response or null). GET sends the add() parameters as a query
// string. POST sends them as a form body, or as a JSON object body when setApplicationJson(true),
// addJSON() or putJsonMap() was used (add() values go in as strings, addJSON()/putJsonMap() values
// as JSON values). setOtherMethod("PUT"/"DELETE") replaces the verb of that request.
//
// Cache types (setCacheType), for responses with HTTP 200; the copy is kept in an ACache under the
// app's cache directory, keyed by method, URL and parameters:
//   0 = network only, nothing is stored;
//   1 = network; when it fails, the cached copy is delivered (onCache) instead of onFailure;
//   2 = the cached copy when there is one (onCache), otherwise the network;
//   3, 4 = the cached copy first (onCache), then the network (onResponse / onFailure).
// execute() with types 1, 3 and 4 falls back to the cached copy (as a 200 response) when the
// network fails; with type 2 it answers from the cache when it can.
package com.canyinghao.canokhttp;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.canyinghao.canokhttp.cache.ACache;
import com.canyinghao.canokhttp.callback.CanCallBack;
import com.canyinghao.canokhttp.downpic.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.http.HttpMethod;

public class CanOkHttp {

    private static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");

    /** Failure types passed to CanCallBack.onFailure. */
    static final int FAIL_NETWORK = 1;
    static final int FAIL_HTTP = 2;
    static final int FAIL_FILE = 3;

    private static volatile OkHttpClient sClient;
    private static volatile ACache sCache;
    private static volatile Handler sMainHandler;

    /** The request URL. */
    public String url;
    /** True after post(), false after get(). */
    public boolean isPost;
    /** The public-parameter type given to get(int)/post(int), kept so a retry can pass it again. */
    public int tempPublicType;
    /** The request built by the last get()/post()/execute()/setCallBack(). */
    public Request mRequest;
    /** This request's configuration. */
    public CanConfig mCurrentConfig = new CanConfig();

    private final Map<String, List<String>> params = new LinkedHashMap<>();
    private final Map<String, Object> jsonParams = new LinkedHashMap<>();
    private final Headers.Builder headers = new Headers.Builder();
    private boolean applicationJson;
    private String otherMethod;
    private int cacheType;
    private Object tag;
    private int connectTimeout = -1;
    private int readTimeout = -1;
    private int writeTimeout = -1;
    private String cacheKey;

    /** A new builder; each request takes its own instance. */
    public static CanOkHttp getInstance() {
        return new CanOkHttp();
    }

    public CanOkHttp url(String url) {
        this.url = url;
        return this;
    }

    /** Sets parameter key to value (replacing earlier values). A null value is not sent. */
    public CanOkHttp add(String key, String value) {
        if (key != null && value != null) {
            List<String> list = new ArrayList<>();
            list.add(value);
            params.put(key, list);
        }
        return this;
    }

    /** Adds one more value under key, so the key can be sent several times. */
    public CanOkHttp addRepeat(String key, String value) {
        if (key != null && value != null) {
            List<String> list = params.get(key);
            if (list == null) {
                list = new ArrayList<>();
                params.put(key, list);
            }
            list.add(value);
        }
        return this;
    }

    public CanOkHttp addHeader(String key, String value) {
        if (key != null && value != null) {
            try {
                headers.add(key, value);
            } catch (IllegalArgumentException e) {
                headers.addUnsafeNonAscii(key, value);
            }
        }
        return this;
    }

    /** Puts a JSON value in the body; the body becomes a JSON object. */
    public CanOkHttp addJSON(String key, Object value) {
        if (key != null) {
            jsonParams.put(key, value);
        }
        return this;
    }

    /** Puts every entry of map in the JSON body; the body becomes a JSON object. */
    public CanOkHttp putJsonMap(Map<String, ?> map) {
        if (map != null) {
            for (Map.Entry<String, ?> e : map.entrySet()) {
                if (e.getKey() != null) {
                    jsonParams.put(e.getKey(), e.getValue());
                }
            }
        }
        return this;
    }

    /** Sends the body as JSON (true) or as a form (false). */
    public CanOkHttp setApplicationJson(boolean applicationJson) {
        this.applicationJson = applicationJson;
        return this;
    }

    /** Uses this HTTP method (e.g. "PUT", "DELETE") instead of GET/POST. */
    public CanOkHttp setOtherMethod(String method) {
        this.otherMethod = method;
        return this;
    }

    public CanOkHttp setCacheType(int cacheType) {
        this.cacheType = cacheType;
        return this;
    }

    public CanOkHttp setTag(Object tag) {
        this.tag = tag;
        return this;
    }

    /** Connect timeout in seconds. */
    public CanOkHttp setConnectTimeout(int seconds) {
        this.connectTimeout = seconds;
        return this;
    }

    /** Read timeout in seconds. */
    public CanOkHttp setReadTimeout(int seconds) {
        this.readTimeout = seconds;
        return this;
    }

    /** Write timeout in seconds. */
    public CanOkHttp setWriteTimeout(int seconds) {
        this.writeTimeout = seconds;
        return this;
    }

    public CanOkHttp get() {
        return get(0);
    }

    /** Makes this a GET request and builds it; publicType is kept in tempPublicType. */
    public CanOkHttp get(int publicType) {
        isPost = false;
        tempPublicType = publicType;
        mRequest = tryBuild();
        return this;
    }

    public CanOkHttp post() {
        return post(0);
    }

    /** Makes this a POST request and builds it; publicType is kept in tempPublicType. */
    public CanOkHttp post(int publicType) {
        isPost = true;
        tempPublicType = publicType;
        mRequest = tryBuild();
        return this;
    }

    /** The OkHttp client, with this request's timeouts when set. */
    public OkHttpClient getHttpClient() {
        OkHttpClient client = baseClient();
        if (connectTimeout <= 0 && readTimeout <= 0 && writeTimeout <= 0) {
            return client;
        }
        OkHttpClient.Builder b = client.newBuilder();
        if (connectTimeout > 0) b.connectTimeout(connectTimeout, TimeUnit.SECONDS);
        if (readTimeout > 0) b.readTimeout(readTimeout, TimeUnit.SECONDS);
        if (writeTimeout > 0) b.writeTimeout(writeTimeout, TimeUnit.SECONDS);
        return b.build();
    }

    /**
     * Runs the request on the calling thread. Returns the response (whatever its status), a 200
     * response made from the cached copy as the cache type allows, or null when nothing came back.
     */
    public Response execute() {
        Request request;
        try {
            request = buildRequest();
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
        mRequest = request;
        String cached = null;
        if (cacheType != 0) {
            cached = readCache();
            if (cacheType == 2 && cached != null) {
                return cachedResponse(request, cached);
            }
        }
        try {
            Response response = getHttpClient().newCall(request).execute();
            if (response.code() == 200 && cacheType != 0) {
                ResponseBody body = response.body();
                MediaType type = body != null ? body.contentType() : null;
                String text = body != null ? body.string() : "";
                writeCache(text);
                return response.newBuilder().body(ResponseBody.create(type, text)).build();
            }
            if (response.code() != 200 && cached != null) {
                response.close();
                return cachedResponse(request, cached);
            }
            return response;
        } catch (Throwable e) {
            e.printStackTrace();
            return cached != null ? cachedResponse(request, cached) : null;
        }
    }

    /**
     * Runs the request in the background. The body of a successful (2xx) response goes to
     * onResponse as a String; a cached copy to onCache; failures to onFailure. All on the main thread.
     */
    public void setCallBack(final CanCallBack callBack) {
        final Request request;
        try {
            request = buildRequest();
        } catch (final Throwable e) {
            e.printStackTrace();
            postMain(new Runnable() {
                @Override
                public void run() {
                    if (callBack != null) callBack.onFailure(FAIL_NETWORK, -1, String.valueOf(e.getMessage()));
                }
            });
            return;
        }
        mRequest = request;
        final int type = cacheType;
        final String cached = type != 0 ? readCache() : null;
        if (cached != null && (type == 2 || type == 3 || type == 4)) {
            postMain(new Runnable() {
                @Override
                public void run() {
                    if (callBack != null) callBack.onCache(cached);
                }
            });
            if (type == 2) {
                return;
            }
        }
        getHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(FAIL_NETWORK, -1, String.valueOf(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    ResponseBody body = response.body();
                    final String text = body != null ? body.string() : "";
                    if (response.isSuccessful()) {
                        if (type != 0 && response.code() == 200) {
                            writeCache(text);
                        }
                        postMain(new Runnable() {
                            @Override
                            public void run() {
                                if (callBack != null) callBack.onResponse(text);
                            }
                        });
                    } else {
                        fail(FAIL_HTTP, response.code(), response.message());
                    }
                } catch (IOException e) {
                    fail(FAIL_NETWORK, response.code(), String.valueOf(e.getMessage()));
                } finally {
                    response.close();
                }
            }

            private void fail(final int failType, final int code, final String msg) {
                postMain(new Runnable() {
                    @Override
                    public void run() {
                        if (callBack == null) return;
                        if (type == 1 && cached != null) {
                            callBack.onCache(cached);
                        } else {
                            callBack.onFailure(failType, code, msg);
                        }
                    }
                });
            }
        });
    }

    /**
     * Downloads url (GET, with this builder's headers) into the app's download folder as
     * saveFileName. Progress goes to onProgress, the result to onFileSuccess(status, file name,
     * path) or onFailure, on the main thread.
     */
    public CanOkHttp startDownload(String url, final CanCallBack callBack, final String saveFileName) {
        if (url != null) {
            this.url = url;
        }
        final Request request;
        try {
            Request.Builder b = new Request.Builder().url(this.url).headers(headers.build());
            if (tag != null) b.tag(tag);
            request = b.build();
        } catch (final Throwable e) {
            postMain(new Runnable() {
                @Override
                public void run() {
                    if (callBack != null) callBack.onFailure(FAIL_NETWORK, -1, String.valueOf(e.getMessage()));
                }
            });
            return this;
        }
        mRequest = request;
        final File target = new File(downloadDir(tag), saveFileName != null && saveFileName.length() > 0
                ? saveFileName : urlName(this.url) + ".download");
        getHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                postMain(new Runnable() {
                    @Override
                    public void run() {
                        if (callBack != null) callBack.onFailure(FAIL_NETWORK, -1, String.valueOf(e.getMessage()));
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) {
                final int code = response.code();
                try {
                    if (!response.isSuccessful() || response.body() == null) {
                        final String msg = response.message();
                        postMain(new Runnable() {
                            @Override
                            public void run() {
                                if (callBack != null) callBack.onFailure(FAIL_HTTP, code, msg);
                            }
                        });
                        return;
                    }
                    ResponseBody body = response.body();
                    InputStream in = body.byteStream();
                    FileUtils.saveStream(in, body.contentLength(), target, new FileUtils.Progress() {
                        @Override
                        public void onProgress(final long read, final long total, final boolean done) {
                            postMain(new Runnable() {
                                @Override
                                public void run() {
                                    if (callBack != null) callBack.onProgress(read, total, done);
                                }
                            });
                        }
                    });
                    postMain(new Runnable() {
                        @Override
                        public void run() {
                            if (callBack != null) callBack.onFileSuccess(code, target.getName(), target.getAbsolutePath());
                        }
                    });
                } catch (final IOException e) {
                    postMain(new Runnable() {
                        @Override
                        public void run() {
                            if (callBack != null) callBack.onFailure(FAIL_FILE, code, String.valueOf(e.getMessage()));
                        }
                    });
                } finally {
                    response.close();
                }
            }
        });
        return this;
    }

    // ---------------------------------------------------------------- internals

    /** The request, or null when it cannot be built (e.g. a bad URL); execute() then returns null. */
    private Request tryBuild() {
        try {
            return buildRequest();
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    private Request buildRequest() {
        String method = otherMethod != null && otherMethod.length() > 0
                ? otherMethod.toUpperCase() : (isPost ? "POST" : "GET");
        Request.Builder b = new Request.Builder().headers(headers.build());
        if (tag != null) b.tag(tag);
        String key;
        if (!isPost) {
            HttpUrl parsed = HttpUrl.parse(url);
            if (parsed == null) {
                throw new IllegalArgumentException("unexpected url: " + url);
            }
            HttpUrl.Builder ub = parsed.newBuilder();
            for (Map.Entry<String, List<String>> e : params.entrySet()) {
                for (String v : e.getValue()) {
                    ub.addQueryParameter(e.getKey(), v);
                }
            }
            HttpUrl full = ub.build();
            b.url(full);
            RequestBody body = HttpMethod.requiresRequestBody(method) ? RequestBody.create(null, new byte[0]) : null;
            b.method(method, body);
            key = method + " " + full;
        } else {
            b.url(url);
            RequestBody body;
            String bodyKey;
            if (applicationJson || !jsonParams.isEmpty()) {
                Map<String, Object> json = new LinkedHashMap<>();
                for (Map.Entry<String, List<String>> e : params.entrySet()) {
                    List<String> v = e.getValue();
                    json.put(e.getKey(), v.size() == 1 ? v.get(0) : v);
                }
                json.putAll(jsonParams);
                bodyKey = JSON.toJSONString(json);
                body = RequestBody.create(JSON_TYPE, bodyKey);
            } else {
                FormBody.Builder fb = new FormBody.Builder();
                StringBuilder sb = new StringBuilder();
                for (Map.Entry<String, List<String>> e : params.entrySet()) {
                    for (String v : e.getValue()) {
                        fb.add(e.getKey(), v);
                        sb.append(e.getKey()).append('=').append(v).append('&');
                    }
                }
                body = fb.build();
                bodyKey = sb.toString();
            }
            b.method(method, HttpMethod.permitsRequestBody(method) ? body : null);
            key = method + " " + url + " " + bodyKey;
        }
        cacheKey = "canokhttp:" + key;
        return b.build();
    }

    private static OkHttpClient baseClient() {
        if (sClient == null) {
            synchronized (CanOkHttp.class) {
                if (sClient == null) {
                    sClient = new OkHttpClient.Builder()
                            .connectTimeout(15, TimeUnit.SECONDS)
                            .readTimeout(30, TimeUnit.SECONDS)
                            .writeTimeout(30, TimeUnit.SECONDS)
                            .build();
                }
            }
        }
        return sClient;
    }

    private static void postMain(Runnable r) {
        if (sMainHandler == null) {
            sMainHandler = new Handler(Looper.getMainLooper());
        }
        sMainHandler.post(r);
    }

    private String readCache() {
        ACache cache = cache();
        return cache != null && cacheKey != null ? cache.getAsString(cacheKey) : null;
    }

    private void writeCache(String text) {
        ACache cache = cache();
        if (cache != null && cacheKey != null && text != null) {
            cache.put(cacheKey, text);
        }
    }

    private static Response cachedResponse(Request request, String text) {
        return new Response.Builder()
                .request(request)
                .protocol(Protocol.HTTP_1_1)
                .code(200)
                .message("OK (cache)")
                .body(ResponseBody.create(JSON_TYPE, text))
                .build();
    }

    private static ACache cache() {
        if (sCache == null) {
            synchronized (CanOkHttp.class) {
                if (sCache == null) {
                    Context ctx = appContext(null);
                    File dir = ctx != null ? ctx.getCacheDir() : new File(System.getProperty("java.io.tmpdir"));
                    sCache = ACache.get(new File(dir, "canokhttp"), 20L * 1024 * 1024, true);
                }
            }
        }
        return sCache;
    }

    private static File downloadDir(Object tag) {
        Context ctx = appContext(tag);
        File dir = null;
        if (ctx != null) {
            try {
                dir = ctx.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            } catch (Throwable ignored) {
            }
            if (dir == null) {
                dir = new File(ctx.getFilesDir(), "download");
            }
        } else {
            dir = new File(System.getProperty("java.io.tmpdir"), "download");
        }
        dir.mkdirs();
        return dir;
    }

    private static String urlName(String url) {
        return Integer.toHexString(String.valueOf(url).hashCode());
    }

    /** The tag when it is a Context, else the running Application (found through ActivityThread). */
    private static Context appContext(Object tag) {
        if (tag instanceof Context) {
            Context app = ((Context) tag).getApplicationContext();
            return app != null ? app : (Context) tag;
        }
        try {
            Object app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            return (Context) app;
        } catch (Throwable e) {
            return null;
        }
    }
}
