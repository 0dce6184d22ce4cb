/*
 * Stand-in for the app's backend services (the shop, login and search services its URLs name):
 * one HTTP server on the JDK's HttpServer, routing by path only, its state in memory (Store),
 * loaded at start from stubs/server/seed.json. Handlers are in Routes.
 * Run: mvn -q compile exec:java -Dexec.mainClass=server.ShopServer -Dexec.args=8080
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.time.DateTimeException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShopServer {
    static final Gson GSON = new Gson();
    static final int PAGE_SIZE = 20;

    /** A request as the handlers see it: path, query and form parameters, the logged-in account. */
    static class Req {
        final HttpExchange ex;
        final String path;
        final Map<String, String> p = new HashMap<>();
        final byte[] body;
        JsonObject account;

        Req(HttpExchange ex) throws IOException {
            this.ex = ex;
            path = ex.getRequestURI().getPath();
            body = ex.getRequestBody().readAllBytes();
            parse(ex.getRequestURI().getRawQuery());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parse(new String(body, StandardCharsets.UTF_8));
            }
        }

        private void parse(String raw) {
            if (raw == null || raw.isEmpty()) return;
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
        }

        String get(String k) {
            String v = p.get(k);
            if (v == null) throw new Fail("缺少参数" + k);
            return v;
        }

        String opt(String k, String def) {
            return p.getOrDefault(k, def);
        }

        int num(String k) {
            return Integer.parseInt(get(k).trim());
        }
    }

    interface Handler {
        JsonObject handle(Req r) throws IOException;
    }

    /** Thrown by a handler: answered as {"success": false, "errMsg": message}; a malformed number or date as "参数错误". */
    static class Fail extends RuntimeException {
        Fail(String message) {
            super(message);
        }
    }

    private final HttpServer http;
    private final Map<String, Handler> open = new HashMap<>();
    private final Map<String, Handler> guarded = new HashMap<>();
    final Store store;

    public static void main(String[] args) throws IOException {
        ShopServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("listening on http://127.0.0.1:" + s.getPort());
    }

    public static ShopServer start(int port) throws IOException {
        return new ShopServer(port);
    }

    private ShopServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        store = new Store(Paths.get("stubs/server/seed.json"), "http://127.0.0.1:" + getPort());
        new Routes(this, store);
        // No executor: requests are handled one at a time, so the state needs no locking.
        http.createContext("/", this::serve);
        http.start();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** A path anyone may call. */
    void open(String path, Handler h) {
        open.put(path, h);
    }

    /** A path that needs the session cookie set at login. */
    void guarded(String path, Handler h) {
        guarded.put(path, h);
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            Req r = new Req(ex);
            Handler h = open.get(r.path);
            JsonObject out;
            if (h == null && (h = guarded.get(r.path)) != null) {
                r.account = store.sessions.get(cookie(ex, "SESSION"));
                if (r.account == null) h = x -> fail("请先登录");
            }
            if (h == null) {
                byte[] file = store.files.get(r.path);
                if (file != null) {
                    String type = URLConnection.guessContentTypeFromName(r.path);
                    send(ex, 200, type == null ? "application/octet-stream" : type, file);
                } else {
                    send(ex, 404, "application/json;charset=UTF-8", bytes(fail("没有这个地址 " + r.path)));
                }
                return;
            }
            try {
                out = h.handle(r);
            } catch (Fail f) {
                out = fail(f.getMessage());
            } catch (IllegalArgumentException | DateTimeException e) {
                out = fail("参数错误");
            }
            send(ex, 200, "application/json;charset=UTF-8", bytes(out));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "application/json;charset=UTF-8", bytes(fail(String.valueOf(e))));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
    }

    private static byte[] bytes(JsonObject o) {
        return GSON.toJson(o).getBytes(StandardCharsets.UTF_8);
    }

    static String cookie(HttpExchange ex, String name) {
        for (String header : ex.getRequestHeaders().getOrDefault("Cookie", List.of())) {
            for (String c : header.split(";")) {
                String[] kv = c.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals(name)) return kv[1];
            }
        }
        return null;
    }

    // ---- envelopes ----

    /** A JSON object from key, value pairs; values go through Gson. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v instanceof JsonElement ? (JsonElement) v : GSON.toJsonTree(v));
        }
        return o;
    }

    static JsonObject ok(Object data) {
        return obj("success", true, "errMsg", "", "data", data == null ? new JsonObject() : data);
    }

    /** isSuccess is what upload callers read; the others read success. */
    static JsonObject fail(String msg) {
        return obj("success", false, "isSuccess", false, "errMsg", msg);
    }

    /** Page pageIndex (from 1) of rows, PAGE_SIZE a page, with currentPage and totalPage. */
    static JsonObject page(List<JsonObject> rows, int pageIndex) {
        int total = Math.max(1, (rows.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        int from = Math.min(rows.size(), (pageIndex - 1) * PAGE_SIZE);
        JsonObject o = ok(rows.subList(from, Math.min(rows.size(), from + PAGE_SIZE)));
        o.addProperty("currentPage", pageIndex);
        o.addProperty("totalPage", total);
        return o;
    }
}
