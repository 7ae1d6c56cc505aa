/*
 * Stand-in for the app's backend server: one request of the app's protocol
 * (form fields c = code, t = "galverex" or the login session, d = JSON params).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.Map;

public class Request {

    /** A file part of a multipart upload. */
    public static class Upload {
        public final String fileName;
        public final String contentType;
        public final byte[] bytes;

        public Upload(String fileName, String contentType, byte[] bytes) {
            this.fileName = fileName;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    /** "BaseAPI", "AppApi", "appapi", "BackApi", "CollectApi". */
    public final String path;
    public final String method;
    public final String code;
    public final String t;
    /** d as sent (null when absent). */
    public final String rawD;
    /** d parsed as an object; empty when absent or not an object. */
    public final JsonObject d;
    /** d parsed as an array (ShareQRCode sends d=["account","backimg"]); null otherwise. */
    public final JsonArray dArray;
    /** "http://host:port/" as the app reached the server; relative seed URLs are resolved against it. */
    public final String base;
    public final Map<String, Upload> files;
    /** All form / query fields as sent (c, t, d and any other). */
    public final Map<String, String> params;
    public final State state;

    public Request(String path, String method, String code, String t, String rawD, String base,
                   Map<String, String> params, Map<String, Upload> files, State state) {
        this.path = path;
        this.params = params == null ? Collections.<String, String>emptyMap() : params;
        this.method = method;
        this.code = code;
        this.t = t;
        this.rawD = rawD;
        this.base = base;
        this.files = files == null ? Collections.<String, Upload>emptyMap() : files;
        this.state = state;
        JsonObject obj = new JsonObject();
        JsonArray arr = null;
        if (rawD != null && !rawD.trim().isEmpty()) {
            try {
                JsonElement e = Json.parse(rawD);
                if (e.isJsonObject()) {
                    obj = e.getAsJsonObject();
                } else if (e.isJsonArray()) {
                    arr = e.getAsJsonArray();
                }
            } catch (RuntimeException e) {
                throw new Fail(-1, "参数格式错误");
            }
        }
        this.d = obj;
        this.dArray = arr;
    }

    // ---- parameters ----

    public boolean has(String key) {
        return d.has(key) && !d.get(key).isJsonNull();
    }

    public String str(String key) {
        return Json.str(d, key);
    }

    public String str(String key, String def) {
        return Json.str(d, key, def);
    }

    /** Trimmed text, "" when absent. */
    public String text(String key) {
        String s = Json.str(d, key, "");
        return s.trim();
    }

    public int integer(String key, int def) {
        return Json.integer(d, key, def);
    }

    public double dbl(String key, double def) {
        return Json.dbl(d, key, def);
    }

    public boolean bool(String key, boolean def) {
        return Json.bool(d, key, def);
    }

    /** A required text parameter: empty answers S=-1 with the given message. */
    public String need(String key, String message) {
        String s = text(key);
        if (s.isEmpty()) {
            throw Fail.of(message);
        }
        return s;
    }

    // ---- session ----

    /** The logged-in account of t, or null (t is "galverex", empty, or an unknown/ended session). */
    public Account account() {
        return state.accountOfSession(t);
    }

    /** The logged-in account; answers S=-81 when t is no live session (the app then logs in again). */
    public Account requireAccount() {
        Account a = account();
        if (a == null) {
            throw new Fail(Fail.NO_SESSION, "登录已失效，请重新登录");
        }
        return a;
    }

    // ---- URLs ----

    /** Resolves a seed path ("img/goods/1.png") against the server's base; absolute URLs stay as they are. */
    public String url(String relative) {
        if (relative == null || relative.isEmpty()) {
            return relative;
        }
        if (relative.startsWith("http://") || relative.startsWith("https://")) {
            return relative;
        }
        return base + (relative.startsWith("/") ? relative.substring(1) : relative);
    }
}
