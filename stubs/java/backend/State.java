/*
 * Stand-in for the app's backend server: all its data, in memory, seeded from the one JSON resource
 * /backend/seed.json (stubs/resources/backend/seed.json).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Handlers run one at a time (the server synchronises on the state), so plain collections are enough.
 * Dates in the seed are given as "daysAgo" and turned into dates relative to the server's clock when loaded.
 */
public class State {

    public static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    public static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /** The seed as loaded (configuration parts are read from it directly). */
    public final JsonObject seed;

    public final List<JsonObject> goods;
    public final Map<String, Account> accounts = new LinkedHashMap<>();
    /** session -> account */
    public final Map<String, String> sessions = new HashMap<>();
    public final Sms sms;
    /** failed password logins per account (a captcha is asked after a few) */
    public final Map<String, Integer> failedLogins = new HashMap<>();
    /** captcha key -> {code, expiresAt} */
    public final Map<String, Object[]> captchas = new HashMap<>();
    /** the code of the last captcha made (what the user reads on the picture) */
    public String lastCaptcha;
    public final List<JsonObject> messages;
    /** "account|messageId" of read messages */
    public final Set<String> readMessages = new HashSet<>();
    public final List<JsonObject> collects = new ArrayList<>();
    public final List<JsonObject> orders;
    public final List<JsonObject> withdrawals;
    public final List<JsonObject> deposits;
    public final List<JsonObject> feedback = new ArrayList<>();
    public final List<JsonObject> applies = new ArrayList<>();
    /** Alipay payment orders of grade upgrades (paid stays false: the Alipay stand-in answers unpaid) */
    public final List<JsonObject> payments = new ArrayList<>();
    /** phone -> pending registration {account, salt, passwordHash, invitation, nick, unionid, openid, ...} */
    public final Map<String, JsonObject> pendingRegistrations = new HashMap<>();
    /** path below "files/" -> uploaded file */
    public final Map<String, Request.Upload> uploads = new HashMap<>();

    private long clockOffset;
    private int sequence = 20000;

    public State(JsonObject seed) {
        this.seed = seed;
        this.sms = new Sms(this);
        this.goods = Json.objects(seed.get("goods"));
        for (JsonObject g : goods) {
            int shelf = Json.integer(g, "shelfDaysAgo", 1);
            g.addProperty("shelfdtt", day(-shelf));
            int valid = Json.integer(g, "validDays", 7);
            g.addProperty("validstart", day(-shelf));
            g.addProperty("validEnd", day(valid));
        }
        for (JsonElement e : seed.getAsJsonArray("accounts")) {
            Account a = Json.GSON.fromJson(e, Account.class);
            if (a.created == null) {
                a.created = time(-Json.integer(e.getAsJsonObject(), "daysAgo", 30));
            }
            accounts.put(a.account, a);
        }
        this.messages = Json.objects(seed.get("messages"));
        for (JsonObject m : messages) {
            m.addProperty("time", time(-Json.integer(m, "daysAgo", 0)));
            if (Json.bool(m, "read", false)) {
                readMessages.add(Json.str(m, "to") + "|" + Json.str(m, "id"));
            }
        }
        this.orders = Json.objects(seed.get("orders"));
        for (JsonObject o : orders) {
            int ago = Json.integer(o, "daysAgo", 0);
            o.addProperty("orderdtt", time(-ago));
            if (Json.integer(o, "state", 1) == 2) {
                o.addProperty("closedtt", time(-Math.max(0, ago - Json.integer(o, "settleAfterDays", 7))));
            }
        }
        this.withdrawals = Json.objects(seed.get("withdrawals"));
        for (JsonObject w : withdrawals) {
            w.addProperty("time", time(-Json.integer(w, "daysAgo", 0)));
        }
        this.deposits = Json.objects(seed.get("deposits"));
    }

    /** A fresh state from the seed resource. */
    public static State fromSeed() {
        try (InputStream in = State.class.getResourceAsStream("/backend/seed.json")) {
            if (in == null) {
                throw new IllegalStateException("seed /backend/seed.json not on the class path");
            }
            try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                return new State(Json.parse(readAll(r)).getAsJsonObject());
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String readAll(Reader r) throws IOException {
        StringBuilder sb = new StringBuilder();
        char[] buf = new char[8192];
        int n;
        while ((n = r.read(buf)) > 0) {
            sb.append(buf, 0, n);
        }
        return sb.toString();
    }

    // ---- clock ----

    public long now() {
        return System.currentTimeMillis() + clockOffset;
    }

    /** Moves the server's clock forward (tests: an SMS code expiring, a new month). */
    public void advanceClock(long millis) {
        clockOffset += millis;
    }

    public LocalDateTime nowTime() {
        return LocalDateTime.ofInstant(Instant.ofEpochMilli(now()), ZoneId.systemDefault());
    }

    public LocalDate today() {
        return nowTime().toLocalDate();
    }

    /** Today plus n days as "yyyy-MM-dd". */
    public String day(int plusDays) {
        return today().plusDays(plusDays).format(DAY);
    }

    /** Now plus n days as "yyyy-MM-dd HH:mm:ss". */
    public String time(int plusDays) {
        return nowTime().plusDays(plusDays).withNano(0).format(TIME);
    }

    public String nowText() {
        return time(0);
    }

    public synchronized String nextId(String prefix) {
        return prefix + (++sequence);
    }

    // ---- config ----

    public JsonObject obj(String key) {
        JsonElement e = seed.get(key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    public JsonArray array(String key) {
        JsonElement e = seed.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    public String roleName(String role) {
        return Json.str(obj("roles"), role == null ? "" : role, "普通会员");
    }

    // ---- accounts and sessions ----

    public Account account(String account) {
        return account == null ? null : accounts.get(account);
    }

    /** By account (phone) or member number. */
    public Account findMember(String key) {
        if (key == null || key.isEmpty()) {
            return null;
        }
        Account a = accounts.get(key);
        if (a != null) {
            return a;
        }
        for (Account x : accounts.values()) {
            if (key.equalsIgnoreCase(x.number)) {
                return x;
            }
        }
        return null;
    }

    public Account accountOfSession(String session) {
        if (session == null || session.isEmpty()) {
            return null;
        }
        return accounts.get(sessions.get(session));
    }

    public String newSession(Account a) {
        String s = "S" + Passwords.token(16);
        sessions.put(s, a.account);
        return s;
    }

    public void endSession(String session) {
        if (session != null) {
            sessions.remove(session);
        }
    }

    /** Direct members (whose referrer is this account). */
    public List<Account> children(Account a) {
        List<Account> list = new ArrayList<>();
        for (Account x : accounts.values()) {
            if (a.account.equals(x.invitation)) {
                list.add(x);
            }
        }
        return list;
    }

    /** Members of the second level. */
    public List<Account> grandChildren(Account a) {
        List<Account> list = new ArrayList<>();
        for (Account c : children(a)) {
            list.addAll(children(c));
        }
        return list;
    }

    public String newMemberNumber() {
        int max = 100000;
        for (Account a : accounts.values()) {
            try {
                max = Math.max(max, Integer.parseInt(a.number.replaceAll("\\D", "")));
            } catch (RuntimeException ignored) {
                // a number without digits
            }
        }
        return "GX" + (max + 1);
    }

    // ---- goods ----

    public JsonObject goods(String id) {
        if (id == null) {
            return null;
        }
        for (JsonObject g : goods) {
            if (id.equals(Json.str(g, "id"))) {
                return g;
            }
        }
        return null;
    }
}
