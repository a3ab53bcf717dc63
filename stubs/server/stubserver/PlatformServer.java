/*
 * A stand-in for the e-learning platform's server, for local runs and tests: it answers the
 * app's api_url_* calls (JSON over HTTP) and serves the files they link to (courseware videos,
 * the app package, news pages, the help page, uploaded pictures), all from its own in-memory
 * state, seeded from seed.json. Built on the JDK's com.sun.net.httpserver and org.json.
 *
 *   java -cp <classes>:stubs/server:<android-all jar> stubserver.PlatformServer [port] [seed.json]
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public final class PlatformServer {
    public static final int PORT = 18651;

    /** The api_url_* paths and the method each one takes. */
    private static final Map<String, String> API = Map.ofEntries(
            Map.entry("/api/grouplist", "GET"), Map.entry("/api/login", "POST"), Map.entry("/api/logout", "GET"),
            Map.entry("/api/mycourses", "GET"), Map.entry("/api/training/selectcourse", "POST"),
            Map.entry("/api/selectcourse", "POST"), Map.entry("/api/cancelcourse", "POST"),
            Map.entry("/api/exercise", "POST"), Map.entry("/api/topics", "GET"), Map.entry("/api/posts", "GET"),
            Map.entry("/api/reply", "POST"), Map.entry("/api/newpost", "POST"), Map.entry("/api/news", "GET"),
            Map.entry("/api/studytime", "POST"), Map.entry("/api/feedback", "POST"));

    private final HttpServer http;
    private final ExecutorService pool;
    private final Platform platform;
    private volatile boolean verbose;

    private PlatformServer(HttpServer http, ExecutorService pool, Platform platform) {
        this.http = http;
        this.pool = pool;
        this.platform = platform;
    }

    /** Starts a server on 127.0.0.1:port (0 picks a free port) with fresh state from the bundled seed. */
    public static PlatformServer start(int port) throws IOException {
        try (InputStream in = PlatformServer.class.getResourceAsStream("/stubserver/seed.json")) {
            if (in == null) throw new IOException("/stubserver/seed.json is not on the classpath");
            return start(port, new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** Same, seeded from the given file. */
    public static PlatformServer start(int port, Path seed) throws IOException {
        return start(port, Files.readString(seed, StandardCharsets.UTF_8));
    }

    private static PlatformServer start(int port, String seed) throws IOException {
        Platform platform;
        try {
            platform = new Platform(new JSONObject(seed));
        } catch (JSONException e) {
            throw new IOException("seed.json: " + e.getMessage(), e);
        }
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        platform.base = "http://127.0.0.1:" + http.getAddress().getPort();
        ExecutorService pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "platform-server");
            t.setDaemon(true);
            return t;
        });
        PlatformServer server = new PlatformServer(http, pool, platform);
        http.createContext("/", server::handle);
        http.setExecutor(pool);
        http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public int port() { return http.getAddress().getPort(); }

    /** "http://127.0.0.1:port" */
    public String baseUrl() { return platform.base; }

    /** The text of the last feedback stored, or null. */
    public String lastFeedback() { return platform.lastFeedback(); }

    /** Whether a login handed out this token and no logout has ended it. */
    public boolean isTokenLive(String token) { return platform.isTokenLive(token); }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
        PlatformServer server = args.length > 1 ? start(port, Path.of(args[1])) : start(port);
        server.verbose = true;
        System.out.println("Platform stand-in listening on " + server.baseUrl() + "/ (e.g. "
                + server.baseUrl() + "/api/grouplist); seed: " + (args.length > 1 ? args[1] : "/stubserver/seed.json"));
    }

    // ---- HTTP ------------------------------------------------------------------------------------

    private void handle(HttpExchange ex) throws IOException {
        int status = 500;
        try {
            String path = ex.getRequestURI().getPath(), method = ex.getRequestMethod(), want = API.get(path);
            if (want != null) {
                JSONObject reply;
                if (!want.equals(method)) {
                    status = 405;
                    reply = Platform.fail(path + " takes " + want);
                } else {
                    try {
                        reply = platform.call(path, params(ex), ex.getRequestHeaders().getFirst("token"));
                        status = 200;
                    } catch (JSONException | RuntimeException e) {
                        reply = Platform.fail("服务器内部错误：" + e);
                    }
                }
                byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
                ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                ex.sendResponseHeaders(status, body.length);
                ex.getResponseBody().write(body);
            } else {
                status = sendFile(ex, platform.file(path));
            }
        } finally {
            ex.close();
            if (verbose) System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + status);
        }
    }

    /** Query parameters, plus the form fields of a POST body (application/x-www-form-urlencoded, UTF-8). */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        decodeForm(ex.getRequestURI().getRawQuery(), p);
        if (ex.getRequestMethod().equals("POST"))
            decodeForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
        return p;
    }

    private static void decodeForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq), value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    /** Serves a file with Content-Length, and a single "Range: bytes=" range as 206 with Content-Range. */
    private static int sendFile(HttpExchange ex, Platform.Media file) throws IOException {
        String method = ex.getRequestMethod();
        if (file == null || !(method.equals("GET") || method.equals("HEAD"))) {
            int status = file == null ? 404 : 405;
            byte[] body = (status + (file == null ? " Not Found" : " Method Not Allowed") + "\n").getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
            ex.sendResponseHeaders(status, body.length);
            ex.getResponseBody().write(body);
            return status;
        }
        int length = file.data().length, from = 0, to = length - 1, status = 200;
        String range = ex.getRequestHeaders().getFirst("Range");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        ex.getResponseHeaders().set("Content-Type", file.type());
        if (range != null && range.startsWith("bytes=") && !range.contains(",")) {
            String[] ends = range.substring(6).trim().split("-", 2);
            try {
                if (ends[0].isEmpty()) {
                    from = (int) Math.max(0, length - Long.parseLong(ends[1].trim()));
                } else {
                    from = (int) Math.min(Long.parseLong(ends[0].trim()), length);
                    if (ends.length > 1 && !ends[1].isBlank()) to = (int) Math.min(to, Long.parseLong(ends[1].trim()));
                }
                if (from >= length || from > to) {
                    ex.getResponseHeaders().set("Content-Range", "bytes */" + length);
                    ex.sendResponseHeaders(416, -1);
                    return 416;
                }
                status = 206;
                ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + length);
            } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
                from = 0; // a range that does not parse is ignored: the whole file follows
                to = length - 1;
            }
        }
        int count = to - from + 1;
        if (method.equals("HEAD")) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(count));
            ex.sendResponseHeaders(status, -1);
        } else {
            ex.sendResponseHeaders(status, count);
            ex.getResponseBody().write(file.data(), from, count);
        }
        return status;
    }
}
