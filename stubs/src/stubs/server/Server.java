// Stand-in backend: a small local replacement for the app's server, which cannot be reached. It is
// a JDK-only HTTP server on 127.0.0.1 that keeps users, tokens, SMS codes, comics, history, follows,
// likes, comments, danmu, read time and points in memory, seeded from seed.json beside this file.
//   on its own:  java -cp <classes> stubs.server.Server [port]      (prints its base URL)
//   in tests:    Server s = Server.start(0); s.baseUrl(); ... s.stop();
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class Server {
    /** The system property the app reads for the config address; tests set it to configUrl(). */
    public static final String CONFIG_URL_PROPERTY = "allfree.config.url";
    /** The system property the app reads for the object store's (OSS) endpoint; tests set it to baseUrl(). */
    public static final String OSS_ENDPOINT_PROPERTY = "allfree.oss.endpoint";

    private final HttpServer http;
    private final ExecutorService pool;
    private final String baseUrl;
    final Store store;
    private final Map<String, Route> routes = new HashMap<>();

    interface Route {
        Res handle(Req r) throws Exception;
    }

    private Server(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort();
        store = new Store(Store.loadSeed(), baseUrl);
        AccountApi.register(routes, store);
        ReaderApi.register(routes, store);
        CommentApi.register(routes, store);
        WalletApi.register(routes, store);
        HelpApi.register(routes, store);
        WelfareApi.register(routes, store);
        MineApi.register(routes, store);
        pool = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }
        });
        http.setExecutor(pool);
        http.createContext("/", this::serve);
    }

    /** Starts a server on 127.0.0.1; port 0 picks a free port. */
    public static Server start(int port) throws IOException {
        Server s = new Server(port);
        s.http.start();
        return s;
    }

    public String baseUrl() {
        return baseUrl;
    }

    /** The config address the app fetches first. */
    public String configUrl() {
        return baseUrl + "/api/v2/getqmmhconfig";
    }

    /** The last SMS/e-mail code sent to an account (the stand-in for reading the phone), or null. */
    public String lastCode(String account) {
        synchronized (store) {
            return store.lastCodeFor(account);
        }
    }

    /**
     * Replaces one published setting of seed.json (e.g. "ads", "releases") with the given JSON, as an
     * operator publishing new settings would; returns the previous value as JSON.
     */
    public String putSetting(String key, String json) {
        synchronized (store) {
            return Json.write(store.seed.put(key, Json.parse(json)));
        }
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        Server s = start(port);
        System.out.println(s.baseUrl());
        System.out.println("config: " + s.configUrl() + "   (SMS outbox: " + s.baseUrl() + "/outbox/sms)");
        System.out.flush();
    }

    // ---- HTTP plumbing ----

    private void serve(HttpExchange ex) throws IOException {
        Res res;
        try {
            Req req = Req.read(ex);
            res = dispatch(req);
        } catch (Exception e) {
            res = Res.fail(500, "服务器错误: " + e);
            res.http = 500;
        }
        byte[] body = res.body;
        ex.getResponseHeaders().set("Content-Type", res.type);
        ex.sendResponseHeaders(res.http, body.length == 0 ? -1 : body.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(body);
        }
        if (store.log) {
            System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + res.http);
        }
    }

    private Res dispatch(Req r) throws Exception {
        String path = r.path;
        if (path.startsWith("/img/") && path.endsWith(".png")) {
            byte[] png;
            synchronized (store) {
                png = store.image(path.substring(5, path.length() - 4), r.get("quality"));
            }
            return png == null ? Res.notFound() : Res.bytes("image/png", png);
        }
        if (path.startsWith("/page/")) {
            synchronized (store) {
                return Res.html(store.page(path.substring(6)));
            }
        }
        if (path.equals("/outbox/sms")) {
            synchronized (store) {
                return Res.json(Store.outboxJson(store.outbox(r.get("to"))));
            }
        }
        if (path.startsWith("/api/")) {
            String key = path.substring(5);
            if (key.equals("v2/getqmmhconfig")) key = "getqmmhconfig";
            Route route = routes.get(key);
            if (route == null) {
                Res nf = Res.fail(404, "接口未实现: " + key);
                nf.http = 404;
                return nf;
            }
            r.key = key;
            synchronized (store) {
                return route.handle(r);
            }
        }
        return Res.notFound();
    }

    /** One request: its path, headers and every parameter from the query, a form body or a JSON body. */
    static final class Req {
        String method, path, key;
        final Map<String, List<String>> params = new LinkedHashMap<>();
        final Map<String, String> headers = new HashMap<>();
        Map<String, Object> json;
        byte[] body = new byte[0];

        static Req read(HttpExchange ex) throws IOException {
            Req r = new Req();
            r.method = ex.getRequestMethod();
            r.path = ex.getRequestURI().getPath();
            for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet()) {
                if (!h.getValue().isEmpty()) r.headers.put(h.getKey().toLowerCase(), h.getValue().get(0));
            }
            r.addQuery(ex.getRequestURI().getRawQuery());
            r.body = readAll(ex.getRequestBody());
            String ct = r.header("content-type");
            String text = new String(r.body, StandardCharsets.UTF_8).trim();
            if (r.body.length > 0 && !ct.contains("protobuf") && !ct.contains("octet-stream") && !ct.startsWith("image/")) { // uploads stay in body
                if (ct.contains("json") || text.startsWith("{")) {
                    try {
                        r.json = Json.parseObject(text);
                        for (Map.Entry<String, Object> e : r.json.entrySet()) {
                            if (e.getValue() instanceof List) {
                                for (Object o : (List<?>) e.getValue()) r.add(e.getKey(), Json.str(o));
                            } else {
                                r.add(e.getKey(), Json.str(e.getValue()));
                            }
                        }
                    } catch (IllegalArgumentException ignored) {
                        // not JSON after all: leave the parameters from the query only
                    }
                } else {
                    r.addQuery(text);
                }
            }
            return r;
        }

        private static byte[] readAll(InputStream in) throws IOException {
            ByteArrayOutputStream o = new ByteArrayOutputStream();
            byte[] b = new byte[8192];
            int n;
            while ((n = in.read(b)) > 0) o.write(b, 0, n);
            return o.toByteArray();
        }

        private void addQuery(String q) throws UnsupportedEncodingException {
            if (q == null || q.isEmpty()) return;
            for (String part : q.split("&")) {
                if (part.isEmpty()) continue;
                int eq = part.indexOf('=');
                String k = URLDecoder.decode(eq < 0 ? part : part.substring(0, eq), "UTF-8");
                String v = eq < 0 ? "" : URLDecoder.decode(part.substring(eq + 1), "UTF-8");
                add(k, v);
            }
        }

        void add(String k, String v) {
            List<String> l = params.get(k);
            if (l == null) params.put(k, l = new ArrayList<>());
            l.add(v == null ? "" : v);
        }

        /** The first value of a parameter; the name is matched exactly first, then ignoring case. */
        String get(String name) {
            List<String> l = all(name);
            return l.isEmpty() ? "" : l.get(0);
        }

        List<String> all(String name) {
            List<String> l = params.get(name);
            if (l != null) return l;
            for (Map.Entry<String, List<String>> e : params.entrySet()) {
                if (e.getKey().equalsIgnoreCase(name)) return e.getValue();
            }
            return Collections.emptyList();
        }

        long num(String name, long def) {
            return Json.num(get(name), def);
        }

        String header(String name) {
            String v = headers.get(name.toLowerCase());
            return v == null ? "" : v;
        }

        /** The caller's token: the access-token header, else an "authorization: Bearer" header. */
        String token() {
            String t = header("access-token").trim();
            if (!t.isEmpty()) return t;
            String a = header("authorization").trim();
            if (a.regionMatches(true, 0, "Bearer ", 0, 7)) return a.substring(7).trim();
            return "";
        }
    }

    /** One response; the JSON ones carry the envelope the app parses. */
    static final class Res {
        int http = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;

        static Res json(Object o) {
            Res r = new Res();
            r.body = Json.write(o).getBytes(StandardCharsets.UTF_8);
            return r;
        }

        static Map<String, Object> envelope(int status, String message, Object data) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("status", status);
            m.put("message", message);
            m.put("msg", message);
            m.put("data", data);
            m.put("isenc", 0);
            m.put("server_time", System.currentTimeMillis());
            return m;
        }

        /** Success in the common envelope: status 0, plain (isenc 0) data. */
        static Res ok(Object data) {
            return json(envelope(0, "", data));
        }

        static Res ok(String message, Object data) {
            return json(envelope(0, message, data));
        }

        /** A success for the endpoints whose callers read status 1 as success (comment service). */
        static Res ok1(String message, Object data) {
            return json(envelope(1, message, data));
        }

        /** Failure: the code goes in status (and code, for callers that read that name). */
        static Res fail(int status, String message) {
            Map<String, Object> m = envelope(status, message, null);
            m.put("code", status);
            return json(m);
        }

        static Res bytes(String type, byte[] b) {
            Res r = new Res();
            r.type = type;
            r.body = b;
            return r;
        }

        static Res html(String page) {
            if (page == null) return notFound();
            return bytes("text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
        }

        static Res notFound() {
            Res r = bytes("text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            r.http = 404;
            return r;
        }
    }
}
