/*
 * Stand-in for the app's backend server: the answer envelope {"S":int,"M":"...","D":...,"H":bool}.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

/**
 * One answer. S &gt; 0 success, S &lt; 0 business error with message M, D the payload, H a flag that several callers
 * require together with S &gt; 0 (the stand-in sets it on successful answers whose D is usable).
 * A reply may instead carry raw bytes (images, files) for GET requests.
 */
public class Reply {

    public final int s;
    public final String m;
    public final JsonElement d;
    public final boolean h;

    /** Raw body instead of JSON (image, apk, html, jsonp); null for the JSON envelope. */
    public final byte[] body;
    public final String contentType;
    public final int status;
    /** A raw body sent without Content-Length (chunked), as a streaming download server does. */
    public boolean streamed;

    private Reply(int s, String m, JsonElement d, boolean h, byte[] body, String contentType, int status) {
        this.s = s;
        this.m = m;
        this.d = d == null ? JsonNull.INSTANCE : d;
        this.h = h;
        this.body = body;
        this.contentType = contentType;
        this.status = status;
    }

    public static Reply ok(JsonElement d) {
        return new Reply(1, "", d, true, null, null, 200);
    }

    public static Reply ok(JsonElement d, String message) {
        return new Reply(1, message, d, true, null, null, 200);
    }

    public static Reply ok(String d) {
        return ok(d == null ? JsonNull.INSTANCE : new JsonPrimitive(d));
    }

    public static Reply ok(String d, String message) {
        return ok(d == null ? JsonNull.INSTANCE : new JsonPrimitive(d), message);
    }

    /** Success with no payload. */
    public static Reply done(String message) {
        return new Reply(1, message, JsonNull.INSTANCE, true, null, null, 200);
    }

    /** Success with an explicit H flag. */
    public static Reply ok(JsonElement d, String message, boolean h) {
        return new Reply(1, message, d, h, null, null, 200);
    }

    public static Reply fail(int s, String message) {
        return new Reply(s, message, JsonNull.INSTANCE, false, null, null, 200);
    }

    public static Reply raw(byte[] body, String contentType) {
        return new Reply(1, "", null, false, body, contentType, 200);
    }

    public static Reply http(int status, String text) {
        return new Reply(0, text, null, false, Json.utf8(text), "text/plain; charset=utf-8", status);
    }

    public boolean isRaw() {
        return body != null;
    }

    public JsonObject toJson() {
        JsonObject o = new JsonObject();
        o.addProperty("S", s);
        o.addProperty("M", m == null ? "" : m);
        o.add("D", d);
        o.addProperty("H", h);
        return o;
    }
}
