/*
 * Stand-in for the app's backend server (the real one cannot be had): a small HTTP server on the JDK's
 * com.sun.net.httpserver speaking the app's protocol. POST form fields c (code), t ("galverex" or the login
 * session), d (JSON params) to BaseAPI, AppApi, appapi, BackApi, CollectApi (multipart upload on BaseAPI);
 * answers {"S":int,"M":"...","D":...,"H":bool}. It also serves one placeholder PNG for any picture URL, the update
 * apk, small HTML pages and, under ext/<host>/..., the third-party JSON the app fetches (settings such as unicorn.taobao.h5api point there).
 *
 * Start alone:   java -cp <classes>:<gson.jar> backend.Backend      (port of the system property unicorn.api,
 *                default 8080)
 * In-process:    int port = Backend.start(0);  (sets unicorn.api to http://127.0.0.1:<port>/ when it is not set;
 *                call it before api.Api is first used). Once per JVM: a second start, also from another class loader
 *                (Robolectric sandbox), returns the running one's port. Tests read SMS and captcha codes and move the
 *                clock with Backend.smsCode(phone), captchaCode(), advanceClock(ms), reset(); publishVersion(v, streamed)
 *                offers an update, placeOrders(account, n) brings in new orders.
 *
 * Handlers live in one class per area (CoreHandlers, GoodsHandlers, AccountHandlers, WalletHandlers, TeamHandlers,
 * OrderHandlers); each registers its codes in {@link #AREAS}' order. A new area adds one line to AREAS, or anyone
 * may call {@link #register(String, Handler)}.
 */
package backend;

import com.google.gson.JsonArray;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;
import java.util.function.Function;

public class Backend {

    /** The areas; each puts its codes into the registry. */
    private static final List<Consumer<Map<String, Handler>>> AREAS = Arrays.asList(
            CoreHandlers::register,
            GoodsHandlers::register,
            AccountHandlers::register,
            WalletHandlers::register,
            TeamHandlers::register,
            OrderHandlers::register);

    /** The API paths of ApiService (case matters: "appapi" is a path of its own). */
    public static final List<String> API_PATHS = Arrays.asList("BaseAPI", "AppApi", "appapi", "BackApi", "CollectApi");

    private static final Map<String, Handler> REGISTRY = new ConcurrentHashMap<>();

    static {
        for (Consumer<Map<String, Handler>> area : AREAS) {
            area.accept(REGISTRY);
        }
    }

    private static HttpServer server;
    private static ExecutorService executor;
    private static State state;
    private static final boolean LOG = Boolean.getBoolean("unicorn.backend.log");

    // ---------------------------------------------------------------- lifecycle

    /**
     * System properties shared by every class loader of the JVM (Robolectric loads this class again in each of its
     * sandboxes): the port of the running stand-in, and a control function (a JDK type, so any loader can call it)
     * that reaches the one running instance.
     */
    public static final String PORT_PROPERTY = "unicorn.backend.port";
    public static final String CONTROL_PROPERTY = "unicorn.backend.control";

    /**
     * Starts the stand-in on the port (0 = any free port) unless it runs already in this JVM, and returns its port.
     * Sets the system property unicorn.api to http://127.0.0.1:port/ if it is not set (do it before api.Api is first
     * used).
     */
    public static synchronized int start(int port) {
        if (server != null) {
            return port();
        }
        Object other = System.getProperties().get(CONTROL_PROPERTY);
        if (other != null && System.getProperty(PORT_PROPERTY) != null) {
            // started by another class loader (another Robolectric sandbox): use that one
            return Integer.parseInt(System.getProperty(PORT_PROPERTY));
        }
        if (state == null) {
            state = State.fromSeed();
        }
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new IllegalStateException("backend stand-in cannot listen on port " + port, e);
        }
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", Backend::serve);
        server.start();
        int p = server.getAddress().getPort();
        if (System.getProperty("unicorn.api") == null) {
            System.setProperty("unicorn.api", "http://127.0.0.1:" + p + "/");
        }
        System.setProperty(PORT_PROPERTY, String.valueOf(p));
        Function<String, String> control = Backend::control;
        System.getProperties().put(CONTROL_PROPERTY, control);
        System.out.println("[backend] stand-in listening on http://127.0.0.1:" + p + "/");
        return p;
    }

    /** Starts on the port of the system property unicorn.api when it is set, else on a free port. */
    public static int start() {
        String api = System.getProperty("unicorn.api");
        if (api == null) {
            return start(0);
        }
        int p = URI.create(api).getPort();
        return start(p > 0 ? p : 80);
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
            executor.shutdownNow();
            executor = null;
            System.getProperties().remove(CONTROL_PROPERTY);
            System.getProperties().remove(PORT_PROPERTY);
        }
    }

    /** The port of the running stand-in (in this JVM), or -1. */
    public static synchronized int port() {
        if (server != null) {
            return server.getAddress().getPort();
        }
        String p = System.getProperty(PORT_PROPERTY);
        return p == null ? -1 : Integer.parseInt(p);
    }

    /**
     * The state of the stand-in started by this class loader. Code that may run in another class loader (tests under
     * Robolectric) should use {@link #smsCode}, {@link #captchaCode}, {@link #advanceClock} and {@link #reset}.
     */
    public static synchronized State state() {
        if (state == null) {
            state = State.fromSeed();
        }
        return state;
    }

    /** The last SMS code sent to a phone and not yet used (what the user reads on the phone); null if none. */
    public static String smsCode(String phone) {
        return remote("sms " + phone);
    }

    /** The code of the last captcha picture (GetVerifyCode); null if none. */
    public static String captchaCode() {
        return remote("captcha");
    }

    /** Moves the stand-in's clock forward (e.g. past an SMS code's validity). */
    public static void advanceClock(long millis) {
        remote("clock " + millis);
    }

    /** Publishes a release: GetVersionUrl offers this version; streamed = its download has no Content-Length. */
    public static void publishVersion(String version, boolean streamed) {
        remote("version " + version + " " + streamed);
    }

    /** Replaces one entry of the running stand-in's seed (e.g. "homeMenus", a JSON text) until the next reset. */
    public static void seed(String key, String json) {
        remote("seed " + key + " " + json);
    }

    /** The affiliate feed brings in new orders: count paid Taobao orders of one good each, placed today. */
    public static void placeOrders(String account, int count) {
        remote("orders " + account + " " + count);
    }

    /** Drops all changes: the running stand-in starts again from the seed. */
    public static void reset() {
        remote("reset");
    }

    @SuppressWarnings("unchecked")
    private static String remote(String command) {
        Object c = System.getProperties().get(CONTROL_PROPERTY);
        if (c instanceof Function) {
            return ((Function<String, String>) c).apply(command);
        }
        return control(command);
    }

    /** Commands of the control function (run in the loader that owns the server). */
    private static String control(String command) {
        String[] w = command.split(" ", 2);
        if ("reset".equals(w[0])) {
            synchronized (Backend.class) {
                state = State.fromSeed();
            }
            return "ok";
        }
        State st = state();
        synchronized (st) {
            switch (w[0]) {
                case "sms":
                    return st.sms.lastCode(w[1]);
                case "captcha":
                    return st.lastCaptcha;
                case "version":
                    String[] v = w[1].split(" ");
                    st.obj("version").addProperty("version", v[0]);
                    st.obj("version").addProperty("streamed", Boolean.parseBoolean(v[1]));
                    return "ok";
                case "orders":
                    String[] o = w[1].split(" ");
                    for (int i = 0; i < Integer.parseInt(o[1]); i++) {
                        JsonArray items = new JsonArray();
                        items.add(Json.obj("goodsId", "700" + i, "title", "新到订单商品" + (i + 1),
                                "pictureUrl", "img/goods/tb001.png", "num", "1", "commission", 1.5));
                        st.orders.add(Json.obj("ordernum", "2019070" + (100000 + st.orders.size()),
                                "account", o[0], "origin", "TaoBao", "state", 1, "payamount", 10.0 + i,
                                "orderdtt", st.time(0), "items", items));
                    }
                    return "ok";
                case "clock":
                    st.advanceClock(Long.parseLong(w[1]));
                    return "ok";
                case "seed":
                    String[] kv = w[1].split(" ", 2);
                    st.seed.add(kv[0], Json.parse(kv[1]));
                    return "ok";
                default:
                    return null;
            }
        }
    }

    public static void register(String code, Handler handler) {
        REGISTRY.put(code, handler);
    }

    public static Map<String, Handler> registry() {
        return Collections.unmodifiableMap(REGISTRY);
    }

    /** Runs the stand-in alone on the port of unicorn.api (default 8080), or of the first argument, until killed. */
    public static void main(String[] args) throws Exception {
        int port = 8080;
        String api = System.getProperty("unicorn.api");
        if (args.length > 0) {
            port = Integer.parseInt(args[0]);
        } else if (api != null) {
            int p = URI.create(api).getPort();
            port = p > 0 ? p : 80;
        }
        start(port);
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- dispatch

    /** Answers one request code (used by the HTTP layer; tests of handlers may call it directly). */
    public static Reply call(Request req) {
        Handler h = req.code == null ? null : REGISTRY.get(req.code);
        if (h == null) {
            return Reply.fail(-1, req.code == null ? "缺少参数 c" : "接口不存在：" + req.code);
        }
        State st = req.state;
        synchronized (st) {
            try {
                Reply r = h.handle(req);
                return r == null ? Reply.done("") : r;
            } catch (Fail f) {
                return Reply.fail(f.s, f.getMessage());
            } catch (Exception e) {
                System.out.println("[backend] " + req.code + " failed: " + e);
                e.printStackTrace(System.out);
                return Reply.fail(0, "系统异常");
            }
        }
    }

    private static void serve(HttpExchange ex) throws IOException {
        try {
            Reply reply = route(ex);
            send(ex, reply);
        } catch (Exception e) {
            e.printStackTrace(System.out);
            send(ex, Reply.http(500, "server error: " + e));
        } finally {
            ex.close();
        }
    }

    private static Reply route(HttpExchange ex) throws IOException {
        URI uri = ex.getRequestURI();
        String path = uri.getRawPath() == null ? "" : uri.getRawPath();
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        String method = ex.getRequestMethod();
        String host = ex.getRequestHeaders().getFirst("Host");
        String base = "http://" + (host == null ? "127.0.0.1:" + port() : host) + "/";
        State st = state();

        Map<String, String> params = new LinkedHashMap<>();
        parseQuery(uri.getRawQuery(), params);
        Map<String, Request.Upload> files = new HashMap<>();
        if ("POST".equals(method)) {
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.toLowerCase().startsWith("multipart/")) {
                parseMultipart(body, type, params, files);
            } else {
                parseQuery(new String(body, StandardCharsets.UTF_8), params);
            }
        }

        String first = path.contains("/") ? path.substring(0, path.indexOf('/')) : path;
        if (API_PATHS.contains(first) && path.equals(first)) {
            Request req;
            try {
                req = new Request(first, method, params.get("c"), params.get("t"), params.get("d"), base,
                        params, files, st);
            } catch (Fail f) {
                return Reply.fail(f.s, f.getMessage());
            }
            Reply r = call(req);
            if (LOG) {
                System.out.println("[backend] " + method + " " + first + " c=" + req.code + " -> S=" + r.s
                        + (r.m == null || r.m.isEmpty() ? "" : " M=" + r.m));
            }
            return r;
        }
        if (!"GET".equals(method) && !"HEAD".equals(method)) {
            return Reply.http(404, "no such path: " + path);
        }
        String decoded = URLDecoder.decode(path, "UTF-8");
        if (decoded.startsWith("ext/")) {
            return external(decoded.substring(4), method, params, base, st);
        }
        if (decoded.startsWith("files/")) {
            synchronized (st) {
                Request.Upload u = st.uploads.get(decoded.substring(6));
                if (u != null) {
                    return Reply.raw(u.bytes, u.contentType == null ? "application/octet-stream" : u.contentType);
                }
            }
            return Reply.raw(Png.placeholder(), "image/png");
        }
        if (decoded.startsWith("download/")) {
            return CoreHandlers.download(decoded.substring(9), st);
        }
        if (decoded.startsWith("pages/")) {
            return CoreHandlers.page(decoded.substring(6), st);
        }
        if (decoded.startsWith("img/") || decoded.matches("(?i).*\\.(png|jpe?g|gif|webp|bmp)$")) {
            return Reply.raw(Png.placeholder(), "image/png");
        }
        return Reply.http(404, "no such path: " + path);
    }

    /** ext/<host>/<path>: the third-party addresses the app names, answered by handlers "ext:<host>/<path-prefix>". */
    private static Reply external(String hostAndPath, String method, Map<String, String> params, String base, State st) {
        String best = null;
        for (String key : REGISTRY.keySet()) {
            if (key.startsWith("ext:") && hostAndPath.startsWith(key.substring(4))
                    && (best == null || key.length() > best.length())) {
                best = key;
            }
        }
        if (best == null) {
            return Reply.http(404, "no stand-in for " + hostAndPath);
        }
        try {
            return call(new Request("ext", method, best, null, params.get("data"), base, params, null, st));
        } catch (Fail f) {
            return Reply.http(400, f.getMessage());
        }
    }

    private static void send(HttpExchange ex, Reply reply) throws IOException {
        byte[] body;
        String type;
        int status;
        if (reply.isRaw()) {
            body = reply.body;
            type = reply.contentType;
            status = reply.status;
        } else {
            body = Json.utf8(Json.GSON.toJson(reply.toJson()));
            type = "application/json; charset=utf-8";
            status = 200;
        }
        Headers h = ex.getResponseHeaders();
        h.set("Content-Type", type);
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.sendResponseHeaders(status, -1);
            return;
        }
        ex.sendResponseHeaders(status, reply.streamed ? 0 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    // ---------------------------------------------------------------- parsing

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static void parseQuery(String query, Map<String, String> into) throws IOException {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    static void parseMultipart(byte[] body, String contentType, Map<String, String> fields,
                               Map<String, Request.Upload> files) {
        String boundary = null;
        for (String p : contentType.split(";")) {
            p = p.trim();
            if (p.startsWith("boundary=")) {
                boundary = p.substring(9);
                if (boundary.startsWith("\"") && boundary.endsWith("\"")) {
                    boundary = boundary.substring(1, boundary.length() - 1);
                }
            }
        }
        if (boundary == null) {
            return;
        }
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break; // closing delimiter
            }
            start += 2; // CRLF after the delimiter
            int next = indexOf(body, delim, start);
            if (next < 0) {
                break;
            }
            int end = next - 2; // CRLF before the next delimiter
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0 || headerEnd > end) {
                pos = next;
                continue;
            }
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headerEnd + 4, Math.max(headerEnd + 4, end));
            String name = headerParam(headers, "name");
            String fileName = headerParam(headers, "filename");
            String type = null;
            for (String line : headers.split("\r\n")) {
                if (line.toLowerCase().startsWith("content-type:")) {
                    type = line.substring(13).trim();
                }
            }
            if (name != null) {
                if (fileName != null) {
                    files.put(name, new Request.Upload(fileName, type, content));
                } else {
                    fields.put(name, new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static String headerParam(String headers, String key) {
        for (String line : headers.split("\r\n")) {
            if (!line.toLowerCase().startsWith("content-disposition:")) {
                continue;
            }
            for (String part : line.split(";")) {
                part = part.trim();
                if (part.startsWith(key + "=")) {
                    String v = part.substring(key.length() + 1);
                    if (v.startsWith("\"") && v.endsWith("\"") && v.length() >= 2) {
                        v = v.substring(1, v.length() - 1);
                    }
                    return v;
                }
            }
        }
        return null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
