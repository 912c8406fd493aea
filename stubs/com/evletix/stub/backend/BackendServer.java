package com.evletix.stub.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Stand-in for the app's backend servers, which can't be had: the JSON-RPC services (users :6001, ring union :6000,
 * SMS codes :6003, counters :5090), the wap pages (:8080), the Aliyun OSS bucket, Aliyun OpenSearch, the city-code and
 * phone-area lookups (:80). stubs/hosts points every host name the app names at 127.0.0.1.
 * <ul>
 * <li>Upload (for the OSS stand-in): {@code PUT http://oss-cn-hangzhou.aliyuncs.com/<bucket>/<objectKey>}, body = the
 * file's bytes (POST with a raw body works too) gives 200 and an ETag. Files are kept by URL path (host ignored); GET/HEAD
 * of the same URL serves them back (Range "bytes=a-[b]" gives 206), DELETE removes them.</li>
 * <li>SMS outbox (what the phone would receive): {@code GET http://ring-api.example:6003/sms?phone=<n>} gives
 * {"phone":..,"code":..}; each code is also printed to stdout.</li>
 * <li>Files under stubs/www/ are served at /www/... (the startup image, the find banner, the frames' icons and clips,
 * the update APK).</li>
 * </ul>
 * Operator data: stubs/backend-data.json (or -Dbackend.data=path); the running server's copy is the Map in the system
 * property "evletix.backend.data", which an operator (a test) may change. Uploaded files: a temp dir (or -Dbackend.files=dir).
 */
public final class BackendServer implements HttpHandler {
    static final int[] PORTS = {6000, 6001, 6003, 5090, 8080, 80};
    private static final String FLAG = "evletix.backend.started";

    final Rpc rpc;
    final File www;

    BackendServer(Rpc rpc, File www) {
        this.rpc = rpc;
        this.www = www;
    }

    /** Starts the server once per JVM (class loaders share the flag); later calls return at once. */
    @SuppressWarnings("unchecked")
    public static synchronized void start() {
        if (System.getProperty(FLAG) != null) return;
        try {
            File dataFile = new File(System.getProperty("backend.data", "stubs/backend-data.json")).getAbsoluteFile();
            Map<String, Object> data = (Map<String, Object>) Json.parse(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
            String dir = System.getProperty("backend.files");
            final File files = dir != null ? new File(dir) : Files.createTempDirectory("backend-files").toFile();
            files.mkdirs();
            if (dir == null) Runtime.getRuntime().addShutdownHook(new Thread() {
                public void run() {
                    try (java.util.stream.Stream<java.nio.file.Path> all = Files.walk(files.toPath())) {
                        all.sorted(java.util.Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
                    } catch (IOException ignored) {
                    }
                }
            });
            BackendServer handler = new BackendServer(new Rpc(data, files.getCanonicalFile()), new File(dataFile.getParentFile(), "www"));
            ExecutorService pool = Executors.newCachedThreadPool(new ThreadFactory() {
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "backend-stand-in");
                    t.setDaemon(true);
                    return t;
                }
            });
            int bound = 0;
            for (int port : PORTS) {
                try {
                    HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 50);
                    s.createContext("/", handler);
                    s.setExecutor(pool);
                    s.start();
                    bound++;
                } catch (BindException e) {
                    log("port " + port + " not bound (" + e.getMessage() + ")");
                }
            }
            System.getProperties().put("evletix.backend.data", data);
            System.setProperty(FLAG, String.valueOf(bound));
            log("up on 127.0.0.1, " + bound + " ports; files in " + files);
        } catch (Exception e) {
            throw new IllegalStateException("backend stand-in did not start", e);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        Thread.currentThread().join();
    }

    static void log(String s) {
        System.out.println("[backend] " + s);
    }

    public void handle(HttpExchange x) throws IOException {
        try {
            route(x);
        } catch (Exception e) {
            log(x.getRequestMethod() + " " + x.getRequestURI() + " failed: " + e);
            send(x, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            x.close();
        }
    }

    private void route(HttpExchange x) throws Exception {
        String method = x.getRequestMethod(), path = x.getRequestURI().getPath();
        int port = x.getLocalAddress().getPort();
        byte[] body = readAll(x.getRequestBody());
        Map<String, String> q = query(x.getRequestURI().getRawQuery());
        if ("POST".equals(method) && port != 80 && port != 8080) {
            json(x, rpc(new String(body, StandardCharsets.UTF_8)));
        } else if (path.equals("/search")) {
            json(x, rpc.search(str(q.get("query"))));
        } else if (path.equals("/ip.php")) {
            json(x, Rpc.m("ret", "1", "citycode", Rpc.str(rpc.data.get("ipCityCode"))));
        } else if (path.equals("/phonearea.php")) {
            json(x, rpc.phoneArea(str(q.get("number"))));
        } else if (path.equals("/sms")) {
            synchronized (rpc) {
                Rpc.Sms s = rpc.sms.get(str(q.get("phone")));
                json(x, Rpc.m("phone", str(q.get("phone")), "code", s == null ? "" : s.code));
            }
        } else if (path.equals("/wap/dispatcher")) {
            json(x, dispatcher(URLDecoder.decode(str(x.getRequestURI().getRawQuery()), "UTF-8")));
        } else if (path.startsWith("/wap/ring/")) {
            send(x, 200, "text/html; charset=utf-8", page(path.substring(10), q).getBytes(StandardCharsets.UTF_8));
        } else if ("PUT".equals(method) || "POST".equals(method)) {
            File f = rpc.fileFor(path);
            f.getParentFile().mkdirs();
            File tmp = File.createTempFile("upload", ".part", f.getParentFile());
            Files.write(tmp.toPath(), body);
            Files.move(tmp.toPath(), f.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            x.getResponseHeaders().set("ETag", "\"" + Rpc.md5(path + body.length + f.lastModified()) + "\"");
            send(x, 200, null, new byte[0]);
        } else if ("DELETE".equals(method)) {
            File f = rpc.fileFor(path);
            send(x, f != null && f.delete() ? 204 : 404, null, null);
        } else {
            File f = path.startsWith("/www/") ? new File(www, path.substring(5)) : rpc.fileFor(path);
            if (f == null || !f.isFile() || path.contains("..")) {
                send(x, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            serveFile(x, f, method);
        }
    }

    private static String str(String s) {
        return s == null ? "" : s;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> rpc(String text) {
        Map<String, Object> req = (Map<String, Object>) Json.parse(text);
        String method = Rpc.str(req.get("method"));
        Map<String, Object> result = rpc.call(method, Rpc.map(req.get("params")));
        Map<String, Object> reply = Rpc.m("jsonrpc", "2.0", "id", req.get("id"));
        if (result == null) reply.put("error", Rpc.m("code", "-32601", "message", "Method not found: " + method));
        else reply.put("result", result);
        return reply;
    }

    /** wap/dispatcher: {"s":"consume","a":"addUser"|"updateUser","nick":<hex of UTF-8 bytes>,"iconUrl","userid","password"}. */
    @SuppressWarnings("unchecked")
    private Map<String, Object> dispatcher(String text) {
        Map<String, Object> o = (Map<String, Object>) Json.parse(text);
        synchronized (rpc) {
            Rpc.User u = rpc.users.get(Rpc.str(o.get("userid")));
            String pwd = Rpc.str(o.get("password"));
            if (u == null || !rpc.pwdOk(u, pwd) && !u.pwd.equals(Rpc.md5(pwd))) return Rpc.m("ret", "-1");
            String nick = Rpc.str(o.get("nick"));
            if (nick.matches("([0-9a-f]{2})+")) {
                byte[] b = new byte[nick.length() / 2];
                for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(nick.substring(2 * i, 2 * i + 2), 16);
                u.name = new String(b, StandardCharsets.UTF_8);
            }
            if (!Rpc.str(o.get("iconUrl")).isEmpty()) u.img = Rpc.str(o.get("iconUrl"));
            return Rpc.m("ret", "1");
        }
    }

    /** The wap pages the app opens: share page of a ring, floating-window help per phone maker, a user's account details. */
    private String page(String name, Map<String, String> q) {
        StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"></head><body>");
        synchronized (rpc) {
            if (name.equals("sharemusic.htm")) {
                Rpc.Ring r = rpc.ring(str(q.get("ringid")));
                if (r == null) b.append("<p>铃声不存在</p>");
                else {
                    Rpc.User u = rpc.users.get(r.uid);
                    String url = rpc.abs(r.url);
                    b.append("<h3>").append(esc(r.memo)).append("</h3><p>").append(esc(u.name)).append("</p>");
                    if (!rpc.abs(r.icon).isEmpty()) b.append("<img src=\"").append(esc(rpc.abs(r.icon))).append("\" width=\"100%\">");
                    b.append("1".equals(r.rtype) ? "<video controls src=\"" : "<audio controls src=\"").append(esc(url)).append("\"></")
                            .append("1".equals(r.rtype) ? "video" : "audio").append("><p>下载 ").append(r.downs).append(" 次</p>");
                }
            } else if (name.equals("suspend.htm")) {
                Map<String, Object> help = Rpc.map(rpc.data.get("modelHelp"));
                Object text = help.get(str(q.get("v")));
                b.append("<p>").append(esc(Rpc.str(text != null ? text : help.get("default")))).append("</p>");
            } else if (name.equals("consume.htm")) {
                Rpc.User u = rpc.users.get(str(q.get("ucode")));
                if (u == null) b.append("<p>用户不存在</p>");
                else {
                    b.append("<p>鲜花 ").append(u.flowers).append("　钻石 ").append(u.diamonds).append("</p><ul>");
                    for (String line : u.ledger) b.append("<li>").append(esc(line)).append("</li>");
                    for (Map<String, Object> o : rpc.orders)
                        if (u.pid.equals(o.get("pid"))) b.append("<li>").append(esc(o.get("date") + "  订单 " + o.get("orderid") + "  未支付")).append("</li>");
                    b.append("</ul>");
                }
            } else {
                b.append("<p>页面不存在</p>");
            }
        }
        return b.append("</body></html>").toString();
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void serveFile(HttpExchange x, File f, String method) throws IOException {
        long len = f.length(), from = 0, to = len - 1;
        String range = x.getRequestHeaders().getFirst("Range");
        int code = 200;
        if (range != null && range.matches("bytes=\\d+-\\d*")) {
            String[] r = range.substring(6).split("-", -1);
            from = Long.parseLong(r[0]);
            if (!r[1].isEmpty()) to = Math.min(to, Long.parseLong(r[1]));
            if (from > to) {
                x.getResponseHeaders().set("Content-Range", "bytes */" + len);
                send(x, 416, null, null);
                return;
            }
            code = 206;
            x.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + len);
        }
        String type = URLConnection.guessContentTypeFromName(f.getName());
        x.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
        x.getResponseHeaders().set("Accept-Ranges", "bytes");
        if ("HEAD".equals(method)) {
            x.getResponseHeaders().set("Content-Length", String.valueOf(len));
            x.sendResponseHeaders(code, -1);
            return;
        }
        x.sendResponseHeaders(code, to - from + 1);
        try (java.io.RandomAccessFile in = new java.io.RandomAccessFile(f, "r"); OutputStream out = x.getResponseBody()) {
            in.seek(from);
            byte[] buf = new byte[65536];
            for (long left = to - from + 1; left > 0; ) {
                int n = in.read(buf, 0, (int) Math.min(buf.length, left));
                if (n < 0) break;
                out.write(buf, 0, n);
                left -= n;
            }
        }
    }

    private static void json(HttpExchange x, Map<String, Object> o) throws IOException {
        send(x, 200, "application/json; charset=utf-8", Json.write(o).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange x, int code, String type, byte[] body) throws IOException {
        if (type != null) x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(code, body == null || "HEAD".equals(x.getRequestMethod()) ? -1 : body.length == 0 ? -1 : body.length);
        if (body != null && body.length > 0 && !"HEAD".equals(x.getRequestMethod())) x.getResponseBody().write(body);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[65536];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new HashMap<String, String>();
        if (raw != null) for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) q.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
        return q;
    }
}
