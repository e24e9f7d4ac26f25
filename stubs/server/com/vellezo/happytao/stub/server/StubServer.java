// Stands in for the app's backend: the replacement server. It serves every path the app calls, for
// every API host name alike (a hosts file maps them to 127.0.0.1), over http on port 80 and https on
// port 443, from in-memory state seeded from stubs/server/seed.json.
package com.vellezo.happytao.stub.server;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public final class StubServer {
    /** A request as the handlers see it: path, form and query fields, uploaded files, the caller. */
    static final class Req {
        String method, path, host, ip, token, setCookie;
        final Map<String, String> p = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        String get(String k) { return p.get(k); }
        int num(String k, int def) {
            try { return Integer.parseInt(p.get(k).trim()); } catch (RuntimeException e) { return def; }
        }
        /** The non-empty files under the part names that start with the prefix (images0, images1...), in name order. */
        List<byte[]> uploads(String prefix) {
            List<byte[]> l = new ArrayList<>();
            for (String k : new TreeSet<>(files.keySet())) if (k.startsWith(prefix) && files.get(k).length > 0) l.add(files.get(k));
            return l;
        }
    }
    /** A handler's answer: JSON (JSONObject), an HTML page (Html) or bytes (image). */
    record Html(String title, String body) { }
    interface Route { Object handle(Req r) throws Exception; }

    static final Map<String, Route> ROUTES = new HashMap<>();
    static Store store;

    private StubServer() { }

    /**
     * Starts the servers once per JVM (later calls, from any class loader, do nothing). Reads the
     * system properties happytao.server.seed (default stubs/server/seed.json under user.dir),
     * happytao.server.keystore (default target/tls/server.p12), happytao.server.keystorePassword
     * (default changeit), happytao.server.httpPort / httpsPort (80 / 443) and
     * happytao.server.drawDelay (seconds between a period filling and its announcement, default 0;
     * read again at each draw, so it may be changed while running).
     */
    public static void start() {
        synchronized (System.getProperties()) {
            if (System.getProperty("happytao.server.started") != null) return;
            try {
                Store s = new Store();
                String dir = System.getProperty("user.dir");
                s.load(Paths.get(System.getProperty("happytao.server.seed", dir + "/stubs/server/seed.json")),
                        Long.getLong("happytao.server.drawDelay", 0L));
                store = s;
                Api.register(ROUTES);
                HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("happytao.server.httpPort", 80)), 0);
                serve(http);
                Path ks = Paths.get(System.getProperty("happytao.server.keystore", dir + "/target/tls/server.p12"));
                if (Files.exists(ks)) {
                    char[] pw = System.getProperty("happytao.server.keystorePassword", "changeit").toCharArray();
                    KeyStore k = KeyStore.getInstance("PKCS12");
                    try (InputStream in = new FileInputStream(ks.toFile())) { k.load(in, pw); }
                    KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                    kmf.init(k, pw);
                    SSLContext ctx = SSLContext.getInstance("TLS");
                    ctx.init(kmf.getKeyManagers(), null, null);
                    HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("happytao.server.httpsPort", 443)), 0);
                    https.setHttpsConfigurator(new HttpsConfigurator(ctx));
                    serve(https);
                } else {
                    System.out.println("[stub-server] no key store at " + ks + ": https not served");
                }
                System.setProperty("happytao.server.started", "true");
                System.out.println("[stub-server] serving " + s.products.size() + " products, " + s.users.size() + " users");
            } catch (Exception e) {
                throw new IllegalStateException("backend replacement did not start", e);
            }
        }
    }

    /** The last verification code sent to a phone (no SMS gateway exists; the code is only logged). */
    public static String sentCode(String phone) { return System.getProperty("happytao.server.sms." + phone); }

    static void log(String s) { System.out.println("[stub-server] " + s); }

    private static void serve(HttpServer server) {
        server.setExecutor(Executors.newFixedThreadPool(6, r -> { Thread t = new Thread(r, "stub-server"); t.setDaemon(true); return t; }));
        server.createContext("/", StubServer::exchange);
        server.start();
    }

    private static void exchange(HttpExchange ex) {
        try (ex) {
            Req r = parse(ex);
            Object out;
            Route route = ROUTES.get(r.path);
            if (route == null && r.path.startsWith("/showbill_detail/")) route = ROUTES.get("/showbill_detail/");
            if (route == null && r.path.startsWith("/img/")) route = ROUTES.get("/img/");
            if (route == null && r.path.startsWith("/upload/")) route = ROUTES.get("/upload/");
            synchronized (store) {
                try {
                    out = route == null ? new Html("404", "页面不存在：" + esc(r.path)) : route.handle(r);
                } catch (RuntimeException e) {
                    log("error on " + r.path + ": " + e);
                    out = obj("code", 1, "msg", "服务器繁忙，请稍后再试", "errMsg", "服务器繁忙，请稍后再试");
                }
            }
            byte[] body;
            String type;
            if (out instanceof byte[]) {
                body = (byte[]) out;
                type = r.path.endsWith(".png") ? "image/png" : "image/jpeg";
            } else if (out instanceof Html h) {
                body = ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                        + "<title>" + esc(h.title()) + "</title></head><body><h3>" + esc(h.title()) + "</h3>" + h.body()
                        + "</body></html>").getBytes(StandardCharsets.UTF_8);
                type = "text/html; charset=utf-8";
            } else {
                body = ((JSONObject) out).toJSONString().getBytes(StandardCharsets.UTF_8);
                type = "application/json; charset=utf-8";
            }
            ex.getResponseHeaders().set("Content-Type", type);
            if (r.setCookie != null) ex.getResponseHeaders().add("Set-Cookie", "sid=" + r.setCookie + "; Path=/");
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
        } catch (Exception e) {
            log("error on " + ex.getRequestURI() + ": " + e);
            e.printStackTrace();
        }
    }

    private static Req parse(HttpExchange ex) throws Exception {
        Req r = new Req();
        r.method = ex.getRequestMethod();
        r.path = ex.getRequestURI().getPath().trim();
        if (r.path.length() > 1 && r.path.endsWith("/")) r.path = r.path.substring(0, r.path.length() - 1);
        r.host = String.valueOf(ex.getRequestHeaders().getFirst("Host"));
        r.ip = ex.getRemoteAddress().getAddress().getHostAddress();
        form(r.p, ex.getRequestURI().getRawQuery());
        byte[] body = ex.getRequestBody().readAllBytes();
        String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (ct.startsWith("multipart/form-data")) multipart(r, body, ct.substring(ct.indexOf("boundary=") + 9).replace("\"", "").trim());
        else if (body.length > 0) form(r.p, new String(body, StandardCharsets.UTF_8));
        for (String c : ex.getRequestHeaders().getOrDefault("Cookie", List.of()))
            for (String kv : c.split(";")) {
                String[] a = kv.trim().split("=", 2);
                if (a.length == 2 && a[0].equals("sid") && store.sessions.containsKey(a[1])) r.token = a[1];
            }
        return r;
    }

    /** Lenient a=b&c=d parsing: values the app did not encode are kept as they came. */
    static void form(Map<String, String> into, String s) {
        if (s == null) return;
        for (String kv : s.split("&")) {
            if (kv.isEmpty()) continue;
            String[] a = kv.split("=", 2);
            into.putIfAbsent(dec(a[0]), a.length > 1 ? dec(a[1]) : "");
        }
    }
    private static String dec(String s) {
        try { return URLDecoder.decode(s, StandardCharsets.UTF_8); } catch (RuntimeException e) { return s; }
    }

    private static void multipart(Req r, byte[] body, String boundary) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length + 2;                      // skip CRLF after the boundary
            int next = indexOf(body, delim, start);
            if (next < 0 || start >= body.length) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0 || headEnd > next) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
            String name = attr(head, "name"), file = attr(head, "filename");
            if (name != null) {
                if (file != null) { r.files.put(name, content); r.p.put(name + ".filename", file); }
                else r.p.put(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }
    private static String attr(String head, String key) {
        int i = head.indexOf(" " + key + "=\"");
        if (i < 0) i = head.indexOf(";" + key + "=\"");
        if (i < 0) return null;
        int s = i + key.length() + 3;
        return head.substring(s, head.indexOf('"', s));
    }
    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---- answers -------------------------------------------------------------------------------
    static JSONObject ok(Object msg) { return code(0, msg); }
    static JSONObject code(int code, Object msg) {
        JSONObject o = new JSONObject(true);
        o.put("code", code);
        o.put("msg", msg);
        return o;
    }
    static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }
    /** One page of a list, with leftCount = how many items follow it. */
    static JSONObject page(List<JSONObject> all, int pageNo, int size) {
        int from = Math.max(0, (Math.max(1, pageNo) - 1) * size), to = Math.min(all.size(), from + size);
        return obj("leftCount", Math.max(0, all.size() - to), "data", from < to ? new ArrayList<>(all.subList(from, to)) : new ArrayList<>());
    }
    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** A PNG of w x h in a colour taken from its name, in 16-pixel checks (for thumbs, photos, avatars). */
    static byte[] png(String name, int w, int h) {
        int c = name.hashCode() * 0x9E3779B1, rgb1 = 0x404040 | (c & 0xBFBFBF), rgb2 = 0xFFFFFF ^ (~rgb1 & 0x3F3F3F);
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0);
            for (int x = 0; x < w; x++) {
                int v = ((x / 16 + y / 16) & 1) == 0 ? rgb1 : rgb2;
                raw.write(v >> 16); raw.write(v >> 8); raw.write(v);
            }
        }
        Deflater d = new Deflater();
        d.setInput(raw.toByteArray());
        d.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!d.finished()) z.write(buf, 0, d.deflate(buf));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        chunk(out, "IHDR", new byte[]{(byte) (w >> 24), (byte) (w >> 16), (byte) (w >> 8), (byte) w,
                (byte) (h >> 24), (byte) (h >> 16), (byte) (h >> 8), (byte) h, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }
    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        int n = data.length;
        out.writeBytes(new byte[]{(byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n});
        byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.writeBytes(t);
        out.writeBytes(data);
        long v = crc.getValue();
        out.writeBytes(new byte[]{(byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v});
    }
}
