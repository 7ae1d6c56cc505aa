/*
 * Stand-in for the app's backend server: small JSON helpers (Gson tree model).
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class Json {

    public static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private Json() {
    }

    public static byte[] utf8(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    public static JsonElement parse(String text) {
        return new JsonParser().parse(text);
    }

    /** obj("k1", v1, "k2", v2, ...): values may be String, Number, Boolean, JsonElement or null. */
    public static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            o.add((String) kv[i], el(kv[i + 1]));
        }
        return o;
    }

    public static JsonElement el(Object v) {
        if (v == null) {
            return JsonNull.INSTANCE;
        }
        if (v instanceof JsonElement) {
            return (JsonElement) v;
        }
        if (v instanceof String) {
            return new JsonPrimitive((String) v);
        }
        if (v instanceof Number) {
            return new JsonPrimitive((Number) v);
        }
        if (v instanceof Boolean) {
            return new JsonPrimitive((Boolean) v);
        }
        if (v instanceof Iterable) {
            JsonArray a = new JsonArray();
            for (Object x : (Iterable<?>) v) {
                a.add(el(x));
            }
            return a;
        }
        if (v instanceof Map) {
            JsonObject o = new JsonObject();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                o.add(String.valueOf(e.getKey()), el(e.getValue()));
            }
            return o;
        }
        return GSON.toJsonTree(v);
    }

    public static JsonArray arr(Iterable<? extends JsonElement> items) {
        JsonArray a = new JsonArray();
        for (JsonElement e : items) {
            a.add(e);
        }
        return a;
    }

    public static List<JsonObject> objects(JsonElement array) {
        List<JsonObject> list = new ArrayList<>();
        if (array != null && array.isJsonArray()) {
            for (JsonElement e : array.getAsJsonArray()) {
                if (e.isJsonObject()) {
                    list.add(e.getAsJsonObject());
                }
            }
        }
        return list;
    }

    public static JsonObject copy(JsonObject o) {
        return o.deepCopy();
    }

    // ---- reading fields of seed/state objects ----

    public static String str(JsonObject o, String key) {
        return str(o, key, null);
    }

    public static String str(JsonObject o, String key, String def) {
        if (o == null || !o.has(key) || o.get(key).isJsonNull()) {
            return def;
        }
        JsonElement e = o.get(key);
        if (e.isJsonPrimitive()) {
            JsonPrimitive p = e.getAsJsonPrimitive();
            if (p.isNumber()) {
                return plain(p.getAsBigDecimal());
            }
            return p.getAsString();
        }
        return e.toString();
    }

    public static int integer(JsonObject o, String key, int def) {
        String s = str(o, key);
        if (s == null || s.trim().isEmpty()) {
            return def;
        }
        try {
            return new BigDecimal(s.trim()).intValue();
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static double dbl(JsonObject o, String key, double def) {
        String s = str(o, key);
        if (s == null || s.trim().isEmpty()) {
            return def;
        }
        try {
            return Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static boolean bool(JsonObject o, String key, boolean def) {
        String s = str(o, key);
        if (s == null || s.trim().isEmpty()) {
            return def;
        }
        s = s.trim();
        return "true".equalsIgnoreCase(s) || "1".equals(s);
    }

    /** 12.0 -> "12", 12.50 -> "12.5" */
    public static String plain(BigDecimal d) {
        BigDecimal s = d.stripTrailingZeros();
        if (s.scale() < 0) {
            s = s.setScale(0);
        }
        return s.toPlainString();
    }

    /** Money with two decimals as a JSON number value (rounded half up). */
    public static double money(double v) {
        return new BigDecimal(v).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    /** Money as text with two decimals, e.g. "89.00". */
    public static String moneyText(double v) {
        return new BigDecimal(v).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * The paged-list envelope (api.DataJson): length, currentPage, countPage, count, pageSize, data.
     * A page past the end answers length 0 and an empty data array.
     */
    public static JsonObject page(List<? extends JsonElement> rows, int currentPage, int pageSize) {
        if (pageSize <= 0) {
            pageSize = 10;
        }
        if (currentPage <= 0) {
            currentPage = 1;
        }
        int count = rows.size();
        int countPage = (count + pageSize - 1) / pageSize;
        int from = (currentPage - 1) * pageSize;
        JsonArray data = new JsonArray();
        for (int i = from; i < count && i < from + pageSize; i++) {
            data.add(rows.get(i));
        }
        JsonObject o = new JsonObject();
        o.addProperty("length", data.size());
        o.addProperty("currentPage", currentPage);
        o.addProperty("countPage", countPage);
        o.addProperty("count", count);
        o.addProperty("pageSize", pageSize);
        o.add("data", data);
        return o;
    }

    /** The rows of one page as a plain array (searches that answer a bare array). */
    public static JsonArray slice(List<? extends JsonElement> rows, int currentPage, int pageSize) {
        return page(rows, currentPage, pageSize).getAsJsonArray("data");
    }
}
