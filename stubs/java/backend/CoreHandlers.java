/*
 * Stand-in for the app's backend server: start-up and session codes (login, session, logout, system settings,
 * menu configs, banners, version check), plus the update download and the small HTML pages.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

public final class CoreHandlers {

    private CoreHandlers() {
    }

    /** Failed password logins after which a captcha is required. */
    static final int CAPTCHA_AFTER = 3;
    /** Captcha validity, milliseconds. */
    static final long CAPTCHA_TTL = 5 * 60 * 1000L;

    public static void register(Map<String, Handler> r) {
        r.put("Login2", CoreHandlers::login2);
        r.put("GetVerifyCode", CoreHandlers::getVerifyCode);
        r.put("GetSession", CoreHandlers::getSession);
        r.put("SessionLogOut", CoreHandlers::sessionLogOut);
        r.put("GetSystemSet", CoreHandlers::getSystemSet);
        r.put("GetSysCfgListApp", CoreHandlers::getSysCfgListApp);
        r.put("GetSysCfgListApp2", CoreHandlers::getSysCfgListApp2);
        r.put("getContentsList", CoreHandlers::getContentsList);
        r.put("GetVersionUrl", CoreHandlers::getVersionUrl);
    }

    /**
     * Login2 {account, password, type, client, [verifyKey, code]} -> D = the session string.
     * Wrong password: S=-1 (the app then shows the captcha); a required or wrong captcha: S=-2.
     */
    static Reply login2(Request req) {
        State st = req.state;
        String account = req.text("account");
        String password = req.str("password", "");
        if (account.isEmpty() || password.isEmpty()) {
            throw new Fail(-3, "请输入手机号和密码");
        }
        Account a = st.account(account);
        if (a == null) {
            throw new Fail(-3, "该手机号尚未注册");
        }
        int failed = st.failedLogins.getOrDefault(account, 0);
        boolean captchaSent = req.has("verifyKey") || req.has("code");
        if (failed >= CAPTCHA_AFTER || captchaSent) {
            checkCaptcha(st, req.text("verifyKey"), req.text("code"));
        }
        if (!a.checkPassword(password)) {
            st.failedLogins.put(account, failed + 1);
            throw new Fail(-1, "账号或密码错误");
        }
        st.failedLogins.remove(account);
        return Reply.ok(st.newSession(a), "登录成功");
    }

    static void checkCaptcha(State st, String key, String code) {
        if (key.isEmpty() || code.isEmpty()) {
            throw new Fail(-2, "请输入图形验证码");
        }
        Object[] c = st.captchas.remove(key);
        if (c == null) {
            throw new Fail(-2, "图形验证码已失效，请刷新");
        }
        if (st.now() > (Long) c[1]) {
            throw new Fail(-2, "图形验证码已过期，请刷新");
        }
        if (!((String) c[0]).equalsIgnoreCase(code)) {
            throw new Fail(-2, "图形验证码错误");
        }
    }

    /** GetVerifyCode {length, outTime} -> {key, value: base64 PNG of the code}. The code is also printed. */
    static Reply getVerifyCode(Request req) {
        State st = req.state;
        int length = req.integer("length", 4);
        if (length < 4 || length > 8) {
            length = 4;
        }
        long ttl = req.integer("outTime", 0) > 0 ? req.integer("outTime", 0) * 1000L : CAPTCHA_TTL;
        String code = Passwords.digits(length);
        String key = "K" + Passwords.token(8);
        st.captchas.put(key, new Object[]{code, st.now() + ttl});
        st.lastCaptcha = code;
        System.out.println("[captcha] " + key + " = " + code);
        return Reply.ok(Json.obj("key", key, "value", Base64.getEncoder().encodeToString(Png.digits(code))));
    }

    /** GetSession (t = session) -> UserInfo; S=-81 for an unknown or ended session. */
    static Reply getSession(Request req) {
        Account a = req.requireAccount();
        return Reply.ok(userInfo(req, a));
    }

    /** The UserInfo keys (see model/UserInfo). */
    public static JsonObject userInfo(Request req, Account a) {
        State st = req.state;
        return Json.obj(
                "account", a.account,
                "number", a.number,
                "nick", a.nick,
                "sex", a.sex,
                "phone", a.phone == null ? "" : a.phone,
                "invitation", a.invitation == null ? "" : a.invitation,
                "experience", a.experience,
                "amount", Ledger.balance(st, a),
                "payPassword", a.hasPayPassword(),
                "isAliBaiChuan", a.isAliBaiChuan,
                "planSelect", a.planSelect == null ? "" : a.planSelect,
                "photo", req.url(a.photo),
                "role", a.role,
                "roleName", st.roleName(a.role));
    }

    /** SessionLogOut (t = session): ends the session. */
    static Reply sessionLogOut(Request req) {
        Account a = req.requireAccount();
        req.state.endSession(req.t);
        return Reply.done(a.nick + "，您已退出登录");
    }

    /**
     * GetSystemSet {source, type} -> the setting of that type. A text setting is sent as a JSON string with H=true
     * (WeChat app id, rule URL, IM key); a structured one as an object with H=false (type 7: {maxgrade, ...}).
     */
    static Reply getSystemSet(Request req) {
        String source = req.text("source");
        if (!source.isEmpty() && !"galverex".equals(source)) {
            throw Fail.of("未知的来源：" + source);
        }
        if (!req.has("type")) {
            throw Fail.of("缺少参数 type");
        }
        String type = String.valueOf(req.integer("type", -1));
        JsonElement v = req.state.obj("settings").get(type);
        if (v == null || v.isJsonNull()) {
            throw Fail.of("未找到系统配置：" + type);
        }
        if (v.isJsonPrimitive()) {
            String text = v.getAsString();
            if (text.startsWith("pages/") || text.startsWith("img/")) {
                text = req.url(text);
            }
            return Reply.ok(new JsonPrimitive(text), "", true);
        }
        return Reply.ok(v.deepCopy(), "", false);
    }

    /** A menu value with its URLs made absolute. */
    static JsonObject menuValue(Request req, JsonObject value) {
        JsonObject v = value.deepCopy();
        String icon = Json.str(v, "icon", "");
        v.addProperty("icon", req.url(icon));
        String url = Json.str(v, "url", "");
        if (url.startsWith("pages/")) {
            v.addProperty("url", req.url(url));
        }
        return v;
    }

    /**
     * GetSysCfgListApp {client} -> [{value: "&lt;MenuBean JSON as a string&gt;", remark}] of the home page for that
     * client (5 = Android).
     */
    static Reply getSysCfgListApp(Request req) {
        if (!req.has("client")) {
            throw Fail.of("缺少参数 client");
        }
        int client = req.integer("client", 5);
        JsonArray out = new JsonArray();
        for (JsonObject m : Json.objects(req.state.array("homeMenus"))) {
            if (Json.integer(m, "client", 5) != client) {
                continue;
            }
            out.add(Json.obj("value", Json.GSON.toJson(menuValue(req, m.getAsJsonObject("value"))),
                    "remark", Json.str(m, "remark", "")));
        }
        return Reply.ok(out);
    }

    /**
     * GetSysCfgListApp2 (t = session) -> [{myType: "1" order menu | "2" tool menu, value: "&lt;JSON string&gt;"}],
     * the menus this member may use (entries limited by plan or role are left out for others).
     */
    static Reply getSysCfgListApp2(Request req) {
        Account a = req.requireAccount();
        JsonArray out = new JsonArray();
        for (JsonObject m : Json.objects(req.state.array("mineMenus"))) {
            String plans = Json.str(m, "plans");
            if (plans != null && (a.planSelect == null || !plans.contains(a.planSelect))) {
                continue;
            }
            if (m.has("roles")) {
                boolean ok = false;
                for (JsonElement role : m.getAsJsonArray("roles")) {
                    ok |= role.getAsString().equals(a.role);
                }
                if (!ok) {
                    continue;
                }
            }
            out.add(Json.obj("myType", Json.str(m, "myType"),
                    "value", Json.GSON.toJson(menuValue(req, m.getAsJsonObject("value")))));
        }
        return Reply.ok(out);
    }

    /** getContentsList {type?} -> banners [{id, title, imgUrl, url}] (all, or those of one type). */
    static Reply getContentsList(Request req) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject b : Json.objects(req.state.array("banners"))) {
            if (req.has("type") && req.integer("type", -1) != Json.integer(b, "type", 0)) {
                continue;
            }
            JsonObject o = b.deepCopy();
            o.addProperty("imgUrl", req.url(Json.str(b, "imgUrl")));
            o.addProperty("url", req.url(Json.str(b, "url")));
            list.add(o);
        }
        return Reply.ok(Json.arr(list));
    }

    /**
     * GetVersionUrl {version, brand} -> UpdateBean {newest: a newer version exists, url, describe, isupdate, version}.
     */
    static Reply getVersionUrl(Request req) {
        JsonObject v = req.state.obj("version");
        String brand = req.text("brand");
        if (!brand.isEmpty() && !"android".equalsIgnoreCase(brand)) {
            throw Fail.of("暂不支持该平台：" + brand);
        }
        String latest = Json.str(v, "version", "1.0");
        String current = req.text("version");
        boolean newer = compareVersions(latest, current.isEmpty() ? "0" : current) > 0;
        return Reply.ok(Json.obj(
                "newest", newer,
                "url", req.url(Json.str(v, "file")),
                "describe", Json.str(v, "describe", ""),
                "isupdate", newer ? Json.integer(v, "isupdate", 0) : 0,
                "version", latest));
    }

    /** "1.10" &gt; "1.9"; non-numeric parts compare as text. */
    static int compareVersions(String a, String b) {
        String[] x = a.split("[.\\-]");
        String[] y = b.split("[.\\-]");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            String p = i < x.length ? x[i] : "0";
            String q = i < y.length ? y[i] : "0";
            int c;
            try {
                c = Integer.compare(Integer.parseInt(p), Integer.parseInt(q));
            } catch (NumberFormatException e) {
                c = p.compareTo(q);
            }
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    // ---------------------------------------------------------------- files and pages

    /** download/&lt;name&gt;.apk: the update package of the seed's version (a zip-like stand-in file of "size" bytes). */
    static Reply download(String name, State st) {
        JsonObject v = st.obj("version");
        String file = Json.str(v, "file", "");
        if (!file.endsWith("/" + name) && !file.equals(name)) {
            return Reply.http(404, "no such file: " + name);
        }
        int size = Json.integer(v, "size", 65536);
        byte[] b = new byte[Math.max(size, 64)];
        byte[] head = {'P', 'K', 3, 4};
        System.arraycopy(head, 0, b, 0, 4);
        for (int i = 4; i < b.length; i++) {
            b[i] = (byte) (i * 31 + 7);
        }
        Reply r = Reply.raw(b, "application/vnd.android.package-archive");
        r.streamed = Json.bool(v, "streamed", false);
        return r;
    }

    /** pages/...: a small HTML page (rule, help, activity and invite pages the seed links to). */
    static Reply page(String path, State st) {
        String title = path.replaceAll("\\.html.*$", "").replace('/', ' ');
        for (JsonObject h : Json.objects(st.array("help"))) {
            if (Json.str(h, "content", "").endsWith(path)) {
                title = Json.str(h, "title");
            }
        }
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head>"
                + "<body><h3>" + title + "</h3><p>独角兽省钱</p></body></html>";
        return Reply.raw(Json.utf8(html), "text/html; charset=utf-8");
    }
}
