/*
 * Stand-in for the app's backend server: goods and coupons (packs, searches on Taobao/Tmall, PinDuoDuo and JD over the
 * seed catalogue, product pictures, shop info, link conversion, tokens, collected coupons, sharing), and the Taobao
 * description page the app fetches from h5api.m.taobao.com (reached under ext/: the setting unicorn.taobao.h5api points there).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class GoodsHandlers {

    private GoodsHandlers() {
    }

    public static void register(Map<String, Handler> r) {
        r.put("CouponPackList", GoodsHandlers::couponPackList);
        r.put("CouponSearch", GoodsHandlers::couponSearch);
        r.put("CouponSearch_PDD_API", GoodsHandlers::couponSearchPdd);
        r.put("OpenGoodsQuery_JDCOM", GoodsHandlers::openGoodsQueryJd);
        r.put("SearchAlimama", GoodsHandlers::searchAlimama);
        r.put("SearchAlimama2", GoodsHandlers::searchAlimama3);
        r.put("SearchAlimama3", GoodsHandlers::searchAlimama3);
        r.put("GetProductImgList", GoodsHandlers::getProductImgList);
        r.put("TbkItemShop", GoodsHandlers::tbkItemShop);
        r.put("TbkItemConvertUrl", GoodsHandlers::tbkItemConvertUrl);
        r.put("SaveScPublisherInfo", GoodsHandlers::saveScPublisherInfo);
        r.put("Empower", GoodsHandlers::empower);
        r.put("GetActiveLink", GoodsHandlers::getActiveLink);
        r.put("CreateShotLink_PDD", GoodsHandlers::createShotLinkPdd);
        r.put("BySubUnionid_JDCOM", GoodsHandlers::bySubUnionidJd);
        r.put("Tpwd", GoodsHandlers::tpwd2);
        r.put("Tpwd2", GoodsHandlers::tpwd2);
        r.put("Tpwd3", GoodsHandlers::tpwd3);
        r.put("OnekeyExtension_Tpwd", GoodsHandlers::onekeyExtensionTpwd);
        r.put("GetOnekeyExtension1", GoodsHandlers::onekeyExtensionPdd);
        r.put("SetCollect", GoodsHandlers::setCollect);
        r.put("SetCollect2", GoodsHandlers::setCollectFull);
        r.put("SetCollect3", GoodsHandlers::setCollectFull);
        r.put("SetCollect5", GoodsHandlers::setCollectFull);
        r.put("CollectList", GoodsHandlers::collectList);
        r.put("GetWeChatShare", GoodsHandlers::getWeChatShare);
        r.put("ShareQRCodeItem", GoodsHandlers::shareQrCodeItem);
        r.put("ext:h5api.m.taobao.com/h5/mtop.taobao.detail.getdesc", GoodsHandlers::mtopDetailDesc);
    }

    static final String TAOBAO = "TaoBao";
    static final String TMALL = "Tmall";
    static final String PDD = "PinDuoDuo";
    static final String JD = "JDCOM";

    // ---------------------------------------------------------------- the coupon row (CouponBean)

    /** Whose share of the commission the rebate figures show: the session's account, else d.account. */
    static Account viewer(Request req) {
        Account a = req.account();
        return a != null ? a : req.state.account(req.text("account"));
    }

    static double prePrice(JsonObject g) {
        return Json.money(Math.max(0, Json.dbl(g, "price", 0) - Json.dbl(g, "amount", 0)));
    }

    static String salesText(int sales) {
        if (sales >= 10000) {
            return String.format(Locale.ROOT, "%.1f万", sales / 10000.0);
        }
        return String.valueOf(sales);
    }

    static String detailUrl(JsonObject g) {
        String id = Json.str(g, "id");
        switch (Json.str(g, "origin", "")) {
            case TMALL:
                return "https://detail.tmall.com/item.htm?id=" + id;
            case TAOBAO:
                return "https://item.taobao.com/item.htm?id=" + id;
            case PDD:
                return "https://mobile.yangkeduo.com/goods.html?goods_id=" + id;
            default:
                return "https://item.jd.com/" + id + ".html";
        }
    }

    static String couponUrl(JsonObject g) {
        String coupon = Json.str(g, "couponId", "");
        if (coupon.isEmpty()) {
            return "";
        }
        String id = Json.str(g, "id");
        switch (Json.str(g, "origin", "")) {
            case TMALL:
            case TAOBAO:
                return "https://uland.taobao.com/coupon/edetail?activityId=" + coupon + "&itemId=" + id;
            case PDD:
                return "https://mobile.yangkeduo.com/goods.html?goods_id=" + id + "&coupon=" + coupon;
            default:
                return "https://coupon.m.jd.com/coupons/show.action?key=" + coupon + "&roleId=" + id;
        }
    }

    static double rate(JsonObject g) {
        return Json.dbl(g, "commissionRate", 0) / 100.0;
    }

    /** The CouponBean keys of one catalogue entry, figures for the viewer's role. */
    static JsonObject coupon(Request req, JsonObject g, Account viewer) {
        State st = req.state;
        double price = Json.dbl(g, "price", 0);
        double amount = Json.dbl(g, "amount", 0);
        double pre = prePrice(g);
        double commission = pre * rate(g);
        double share = Ledger.share(st, viewer);
        double maxShare = 0;
        for (Map.Entry<String, JsonElement> e : st.obj("roleShare").entrySet()) {
            maxShare = Math.max(maxShare, e.getValue().getAsDouble());
        }
        int sales = Json.integer(g, "sales", 0);
        String name = Json.str(g, "name");
        JsonObject o = new JsonObject();
        o.addProperty("id", Json.str(g, "id"));
        o.addProperty("name", name);
        o.addProperty("origin", Json.str(g, "origin"));
        o.addProperty("type", amount > 0 ? "券" : "优惠");
        o.addProperty("pictureUrl", req.url(Json.str(g, "pictureUrl")));
        o.addProperty("shop", Json.str(g, "shop", ""));
        o.addProperty("shopid", Json.dbl(g, "shopid", 0));
        o.addProperty("seller", Json.str(g, "seller", ""));
        o.addProperty("price", price);
        o.addProperty("amount", amount);
        o.addProperty("discount", price > 0 ? Json.money(pre / price * 10) : 10);
        o.addProperty("prePrice", Json.moneyText(pre));
        o.addProperty("currentPrice", Json.moneyText(pre));
        o.addProperty("sales", sales);
        o.addProperty("salesString", salesText(sales));
        o.addProperty("couponUrl", couponUrl(g));
        o.addProperty("detailUrl", detailUrl(g));
        o.addProperty("coupon", Json.str(g, "couponId", ""));
        o.addProperty("couponId", Json.str(g, "couponId", ""));
        o.addProperty("couponToken", "");
        o.addProperty("shareUrl", "");
        o.addProperty("shortUrl", "");
        o.addProperty("validstart", Json.str(g, "validstart"));
        o.addProperty("validEnd", Json.str(g, "validEnd"));
        o.addProperty("commissionRate", Json.str(g, "commissionRate", "0"));
        o.addProperty("shelfdtt", Json.str(g, "shelfdtt"));
        o.addProperty("estimateCommission", Json.moneyText(commission * share));
        o.addProperty("maxCommission", Json.moneyText(commission * maxShare));
        o.addProperty("shareCommission", Json.moneyText(commission * share));
        o.addProperty("outerCommission", Json.moneyText(commission));
        o.addProperty("estimateRate", Json.moneyText(rate(g) * share * 100));
        o.addProperty("sharewrite", shareText(g));
        return o;
    }

    static String shareText(JsonObject g) {
        return "【" + Json.str(g, "name") + "】原价" + Json.moneyText(Json.dbl(g, "price", 0)) + "元，券后"
                + Json.moneyText(prePrice(g)) + "元";
    }

    // ---------------------------------------------------------------- search

    static boolean matches(JsonObject g, String keyword) {
        if (keyword == null || keyword.trim().isEmpty()) {
            return true;
        }
        String hay = (Json.str(g, "name", "") + " " + Json.str(g, "keywords", "") + " " + Json.str(g, "shop", ""))
                .toLowerCase(Locale.ROOT);
        for (String word : keyword.trim().toLowerCase(Locale.ROOT).split("\\s+")) {
            if (!hay.contains(word)) {
                return false;
            }
        }
        return true;
    }

    /** A goods entry belongs to a pack when the pack is its own, or a sub-pack whose name it carries. */
    static boolean inPack(State st, JsonObject g, String pack) {
        if (pack == null || pack.isEmpty()) {
            return true;
        }
        if (pack.equals(Json.str(g, "pack"))) {
            return true;
        }
        for (JsonObject p : Json.objects(st.array("packs"))) {
            if (pack.equals(Json.str(p, "pack"))) {
                return Json.str(g, "pack", "").equals(Json.str(p, "parent")) && matches(g, Json.str(p, "name"));
            }
        }
        return false;
    }

    static List<JsonObject> goodsOf(State st, String... origins) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject g : st.goods) {
            for (String o : origins) {
                if (o.equals(Json.str(g, "origin"))) {
                    list.add(g);
                }
            }
        }
        return list;
    }

    static Comparator<JsonObject> bySales() {
        return Comparator.comparingInt(g -> Json.integer(g, "sales", 0));
    }

    static Comparator<JsonObject> byPrice() {
        return Comparator.comparingDouble(GoodsHandlers::prePrice);
    }

    static Comparator<JsonObject> byCommission() {
        return Comparator.comparingDouble(g -> prePrice(g) * rate(g));
    }

    static Comparator<JsonObject> byAmount() {
        return Comparator.comparingDouble(g -> Json.dbl(g, "amount", 0));
    }

    static List<JsonObject> rows(Request req, List<JsonObject> goods) {
        Account viewer = viewer(req);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject g : goods) {
            rows.add(coupon(req, g, viewer));
        }
        return rows;
    }

    /**
     * CouponSearch {pageSize, currentPage, keyword, sort ("0" default, "1" price, "3" sales, "4" coupon value),
     * sortDirect ("0" high to low, "1" low to high), channel, origin ("Tmall" | "TaoBao" | absent: both), pack,
     * account} -> DataJson of CouponBean rows (an empty keyword lists everything that matches the other filters).
     */
    static Reply couponSearch(Request req) {
        State st = req.state;
        String origin = req.text("origin");
        if (!origin.isEmpty() && !TMALL.equals(origin) && !TAOBAO.equals(origin)) {
            throw Fail.of("不支持的平台：" + origin);
        }
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject g : origin.isEmpty() ? goodsOf(st, TMALL, TAOBAO) : goodsOf(st, origin)) {
            if (matches(g, req.text("keyword")) && inPack(st, g, req.text("pack"))
                    && (req.text("channel").isEmpty() || req.text("channel").equals(Json.str(g, "channel")))) {
                found.add(g);
            }
        }
        Comparator<JsonObject> c = null;
        switch (req.text("sort")) {
            case "1":
                c = byPrice();
                break;
            case "3":
                c = bySales();
                break;
            case "4":
                c = byAmount();
                break;
            default:
                break;
        }
        if (c != null) {
            found.sort("1".equals(req.text("sortDirect")) ? c : c.reversed());
        }
        return Reply.ok(Json.page(rows(req, found), req.integer("currentPage", 1), req.integer("pageSize", 20)));
    }

    /**
     * CouponSearch_PDD_API {pageSize, currentPage, sort (0 default, 1/2 commission up/down, 3/4 price up/down,
     * 5/6 sales up/down), keyword, with_coupon, range_from, range_to, account} -> array with the PinDuoDuo keys
     * the app reads by hand (name, origin, sales, type, price, amount, discount, smallImages, shop, id, validstart,
     * validend, commissionrate, shelfdtt, EstimateCommission, ShareCommission, OuterCommission, MaxCommission).
     */
    static Reply couponSearchPdd(Request req) {
        State st = req.state;
        double from = req.dbl("range_from", -1);
        double to = req.dbl("range_to", -1);
        boolean withCoupon = req.bool("with_coupon", false);
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject g : goodsOf(st, PDD)) {
            double pre = prePrice(g);
            if (matches(g, req.text("keyword")) && (!withCoupon || Json.dbl(g, "amount", 0) > 0)
                    && (from < 0 || pre >= from) && (to < 0 || pre <= to)) {
                found.add(g);
            }
        }
        int sort = req.integer("sort", 0);
        Comparator<JsonObject> c = sort == 1 || sort == 2 ? byCommission() : sort == 3 || sort == 4 ? byPrice()
                : sort == 5 || sort == 6 ? bySales() : null;
        if (c != null) {
            found.sort(sort % 2 == 1 ? c : c.reversed());
        }
        Account viewer = viewer(req);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject g : found) {
            JsonObject b = coupon(req, g, viewer);
            JsonObject p = new JsonObject();
            p.addProperty("name", Json.str(b, "name"));
            p.addProperty("origin", PDD);
            p.addProperty("sales", Json.integer(b, "sales", 0));
            p.addProperty("type", Json.str(b, "type"));
            p.addProperty("price", (int) Math.round(Json.dbl(g, "price", 0)));
            p.addProperty("amount", (int) Math.round(Json.dbl(g, "amount", 0)));
            p.addProperty("discount", (int) Math.round(Json.dbl(b, "discount", 10)));
            p.addProperty("smallImages", Json.str(b, "pictureUrl"));
            p.addProperty("shop", Json.str(b, "shop"));
            p.addProperty("id", Json.str(b, "id"));
            p.addProperty("validstart", Json.str(b, "validstart"));
            p.addProperty("validend", Json.str(b, "validEnd"));
            p.addProperty("commissionrate", Json.str(b, "commissionRate"));
            p.addProperty("shelfdtt", Json.str(b, "shelfdtt"));
            p.addProperty("EstimateCommission", Json.str(b, "estimateCommission"));
            p.addProperty("ShareCommission", Json.str(b, "shareCommission"));
            p.addProperty("OuterCommission", Json.str(b, "outerCommission"));
            p.addProperty("MaxCommission", Json.str(b, "maxCommission"));
            rows.add(p);
        }
        return Reply.ok(Json.slice(rows, req.integer("currentPage", 1), req.integer("pageSize", 20)));
    }

    /**
     * OpenGoodsQuery_JDCOM {keyword, priceFrom, priceTo, pageIndex, page_size, isCoupon, sortName ("" |
     * "inOrderCount30Days" | "price"), sort ("asc" | "desc"), account} -> {data: [CouponBean], total: rows found}.
     */
    static Reply openGoodsQueryJd(Request req) {
        State st = req.state;
        double from = req.dbl("priceFrom", -1);
        double to = req.dbl("priceTo", -1);
        boolean withCoupon = req.integer("isCoupon", 0) == 1;
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject g : goodsOf(st, JD)) {
            double pre = prePrice(g);
            if (matches(g, req.text("keyword")) && (!withCoupon || Json.dbl(g, "amount", 0) > 0)
                    && (from < 0 || pre >= from) && (to < 0 || pre <= to)) {
                found.add(g);
            }
        }
        String sortName = req.text("sortName");
        Comparator<JsonObject> c = "inOrderCount30Days".equals(sortName) ? bySales() : "price".equals(sortName)
                ? byPrice() : null;
        if (c != null) {
            found.sort("desc".equalsIgnoreCase(req.text("sort")) ? c.reversed() : c);
        }
        JsonArray data = Json.slice(rows(req, found), req.integer("pageIndex", 1), req.integer("page_size", 20));
        return Reply.ok(Json.obj("data", data, "total", found.size()));
    }

    /**
     * SearchAlimama {perPageSize, toPage, key, platform} -> array of CouponBean (Taobao and Tmall goods with a
     * coupon). No key: S=-82 with the message the app shows.
     */
    static Reply searchAlimama(Request req) {
        String key = req.text("key");
        if (key.isEmpty()) {
            throw new Fail(-82, "请输入要搜索的商品关键词");
        }
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject g : goodsOf(req.state, TMALL, TAOBAO)) {
            if (matches(g, key) && Json.dbl(g, "amount", 0) > 0) {
                found.add(g);
            }
        }
        return Reply.ok(Json.slice(rows(req, found), req.integer("toPage", 1), req.integer("perPageSize", 10)));
    }

    /**
     * SearchAlimama3 {perPageSize, toPage, key, platform, start_price, end_price, is_tmall, is_overseas, sort,
     * has_coupon, account} -> array of CouponBean; nothing found answers M="无结果".
     * sort: "total_sales_des/asc", "price_des/asc", "tk_rate_des/asc" or empty.
     */
    static Reply searchAlimama3(Request req) {
        String key = req.text("key");
        if (key.isEmpty()) {
            throw Fail.of("请输入要搜索的商品关键词");
        }
        double from = req.dbl("start_price", -1);
        double to = req.dbl("end_price", -1);
        boolean tmall = req.bool("is_tmall", false);
        boolean withCoupon = req.bool("has_coupon", false);
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject g : tmall ? goodsOf(req.state, TMALL) : goodsOf(req.state, TMALL, TAOBAO)) {
            double pre = prePrice(g);
            if (matches(g, key) && (!withCoupon || Json.dbl(g, "amount", 0) > 0)
                    && (from < 0 || pre >= from) && (to < 0 || pre <= to)) {
                found.add(g);
            }
        }
        String sort = req.text("sort");
        Comparator<JsonObject> c = sort.startsWith("total_sales") ? bySales() : sort.startsWith("price") ? byPrice()
                : sort.startsWith("tk_rate") ? byCommission() : null;
        if (c != null) {
            found.sort(sort.endsWith("_asc") ? c : c.reversed());
        }
        JsonArray page = Json.slice(rows(req, found), req.integer("toPage", 1), req.integer("perPageSize", 5));
        if (page.size() == 0) {
            throw Fail.of("无结果");
        }
        return Reply.ok(page);
    }

    // ---------------------------------------------------------------- goods detail

    static JsonObject needGoods(Request req, String key) {
        String id = req.text(key);
        if (id.isEmpty()) {
            throw Fail.of("缺少商品编号");
        }
        JsonObject g = req.state.goods(id);
        if (g == null) {
            throw Fail.of("商品不存在或已下架");
        }
        return g;
    }

    /** GetProductImgList {origin, productId, platform} -> array of picture URLs of that product. */
    static Reply getProductImgList(Request req) {
        JsonObject g = needGoods(req, "productId");
        String origin = req.text("origin");
        if (!origin.isEmpty() && !origin.equals(Json.str(g, "origin"))
                && !(TAOBAO.equals(origin) && TMALL.equals(Json.str(g, "origin")))) {
            throw Fail.of("商品不存在或已下架");
        }
        JsonArray out = new JsonArray();
        for (JsonElement e : g.getAsJsonArray("images")) {
            out.add(req.url(e.getAsString()));
        }
        return Reply.ok(out);
    }

    /** TbkItemShop {shopname} -> {PictUrl, ShopTitle, UserId}. */
    static Reply tbkItemShop(Request req) {
        String name = req.need("shopname", "缺少店铺名称");
        for (JsonObject s : Json.objects(req.state.array("shops"))) {
            if (name.equals(Json.str(s, "title"))) {
                return Reply.ok(Json.obj("PictUrl", req.url(Json.str(s, "pictUrl")), "ShopTitle", name,
                        "UserId", Json.dbl(s, "userId", 0)));
            }
        }
        throw Fail.of("未找到该店铺");
    }

    /** ext: the Taobao description JSONP: callback({"ret":["SUCCESS::..."],"data":{"wdescContent":{"pages":[...]}}}). */
    static Reply mtopDetailDesc(Request req) {
        String callback = req.params.getOrDefault("callback", "mtopjsonp1");
        JsonObject g = req.state.goods(req.text("id"));
        JsonObject body;
        if (g == null) {
            body = Json.obj("ret", Json.el(java.util.Collections.singletonList("FAIL_BIZ_ITEM_NOT_FOUND::宝贝不存在")),
                    "data", new JsonObject());
        } else {
            JsonArray pages = new JsonArray();
            for (JsonElement e : g.getAsJsonArray("desc")) {
                // The app turns "<img>//img.../x.jpg</img>" into "https://img.../x.jpg" (GoodsDescBean); an entry
                // that is no picture path is a text block, sent as it is.
                pages.add(e.getAsString().startsWith("img/")
                        ? "<img size=750x1000>//img.localhost/" + e.getAsString() + "</img>" : e.getAsString());
            }
            body = Json.obj("api", "mtop.taobao.detail.getdesc", "v", "6.0",
                    "ret", Json.el(java.util.Collections.singletonList("SUCCESS::调用成功")),
                    "data", Json.obj("wdescContent", Json.obj("pages", pages)));
        }
        return Reply.raw(Json.utf8(callback + "(" + Json.GSON.toJson(body) + ")"), "application/javascript; charset=utf-8");
    }

    // ---------------------------------------------------------------- links, tokens, authorisation

    static String shortCode(String seed) {
        // The real m.tb.cn, p.pinduoduo.com, u.jd.com and s.click.taobao.com services issue their
        // own link codes when they shorten or track a link. Here the code is just the base-36 form
        // of the seed's String.hashCode. The same seed always gives the same code, but the service
        // named in the link has no record of it.
        return Integer.toString(Math.abs(seed.hashCode()), 36);
    }

    /** A Taobao-style password token, e.g. "￥A3f9c01b2de￥" (stable for the same goods and member). */
    static String tbToken(String seed) {
        // Taobao issues real password tokens, and its app resolves only tokens it has issued. This
        // one is built locally: the first 11 characters of Passwords.hash over the seed, with the
        // first character upper-cased and the result wrapped in ￥ signs. It stays the same for a
        // given seed, but Taobao does not know it.
        String code = Passwords.hash("tpwd", seed).substring(0, 11);
        return "￥" + Character.toUpperCase(code.charAt(0)) + code.substring(1) + "￥";
    }

    /**
     * TbkItemConvertUrl (t = session) {id, couponname, shopid, price, amount, couponid, pictureurl} -> GoodsInfoBean
     * {tpwd, coupon_url, short_url, sharewrite, shop: {clickUrl}}. S=-20 until the member has authorised Taobao.
     */
    static Reply tbkItemConvertUrl(Request req) {
        Account a = req.requireAccount();
        if (!a.taobaoAuthorized) {
            throw new Fail(Fail.TAOBAO_AUTH, "请先完成淘宝授权");
        }
        JsonObject g = needGoods(req, "id");
        String origin = Json.str(g, "origin");
        if (!TAOBAO.equals(origin) && !TMALL.equals(origin)) {
            throw Fail.of("该商品不是淘宝商品");
        }
        String id = Json.str(g, "id");
        String click = "https://s.click.taobao.com/t?e=" + shortCode(id + "|" + a.number) + "&pid=mm_" + a.number;
        String couponUrl = couponUrl(g).isEmpty() ? detailUrl(g) : couponUrl(g) + "&pid=mm_" + a.number;
        return Reply.ok(Json.obj(
                "tpwd", tbToken(id + "|" + a.number),
                "coupon_url", couponUrl,
                "short_url", "https://m.tb.cn/h." + shortCode(couponUrl),
                "sharewrite", shareText(g) + "，复制这条信息打开手机淘宝领券",
                "shop", Json.obj("clickUrl", click, "shopTitle", Json.str(g, "shop"))));
    }

    /** SaveScPublisherInfo (t = session) {sessionKey, note}: stores the Taobao authorisation of the member. */
    static Reply saveScPublisherInfo(Request req) {
        Account a = req.requireAccount();
        String key = req.need("sessionKey", "淘宝授权信息为空，请重新授权");
        a.taobaoAuthorized = true;
        a.taobaoSessionKey = key;
        a.isAliBaiChuan = true;
        return Reply.done("淘宝授权成功");
    }

    /** Empower (t = session): S=1 when Taobao is authorised, else S=-20 (the app opens the authorisation). */
    static Reply empower(Request req) {
        Account a = req.requireAccount();
        if (!a.taobaoAuthorized) {
            throw new Fail(Fail.TAOBAO_AUTH, "请先完成淘宝授权");
        }
        return Reply.done("");
    }

    /** GetActiveLink (t = session) {PromotionSceneId} -> {Spinchain: the member's link of that activity}. */
    static Reply getActiveLink(Request req) {
        Account a = req.requireAccount();
        String scene = req.need("PromotionSceneId", "缺少活动编号");
        String url = Json.str(req.state.obj("activities"), scene);
        if (url == null) {
            throw Fail.of("活动不存在或已结束");
        }
        String link = req.url(url);
        return Reply.ok(Json.obj("Spinchain", link + (link.contains("?") ? "&" : "?") + "u=" + a.number));
    }

    /**
     * CreateShotLink_PDD (t = session) {productId, shareFlag} -> {pddUrl, pddShortUrl, url, wechatUrl,
     * wechatShortUrl, ShortUrl} (ShareUrlsBean keys).
     */
    static Reply createShotLinkPdd(Request req) {
        Account a = req.requireAccount();
        JsonObject g = needGoods(req, "productId");
        if (!PDD.equals(Json.str(g, "origin"))) {
            throw Fail.of("该商品不是拼多多商品");
        }
        String id = Json.str(g, "id");
        String pid = "&pid=" + a.number + (req.bool("shareFlag", false) ? "&share=1" : "");
        String url = "https://mobile.yangkeduo.com/duo_coupon_landing.html?goods_id=" + id + pid;
        String shortUrl = "https://p.pinduoduo.com/" + shortCode(url);
        return Reply.ok(Json.obj("url", url, "pddUrl", url, "pddShortUrl", shortUrl,
                "wechatUrl", url + "&wx=1", "wechatShortUrl", shortUrl + "w", "ShortUrl", shortUrl));
    }

    /**
     * BySubUnionid_JDCOM (t = session) {materialId, couponUrl} -> D = the short link string; "" when the goods has
     * no coupon (the app then opens it without one).
     */
    static Reply bySubUnionidJd(Request req) {
        Account a = req.requireAccount();
        String material = req.need("materialId", "缺少商品链接");
        JsonObject g = null;
        for (String s : new String[]{material, req.text("couponUrl")}) {
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("(1008\\d{5})").matcher(s);
            if (g == null && m.find()) {
                g = req.state.goods(m.group(1));
            }
        }
        if (g == null) {
            throw Fail.of("未找到该京东商品");
        }
        if (Json.dbl(g, "amount", 0) <= 0) {
            return Reply.ok("", "该商品暂无优惠券");
        }
        return Reply.ok("https://u.jd.com/" + shortCode(Json.str(g, "id") + "|" + a.number));
    }

    /** Tpwd2 {id, pictureurl, couponname, account} -> {token, url, short_url}. */
    static Reply tpwd2(Request req) {
        JsonObject g = needGoods(req, "id");
        String who = req.text("account");
        String url = couponUrl(g).isEmpty() ? detailUrl(g) : couponUrl(g);
        if (!who.isEmpty()) {
            Account a = req.state.account(who);
            if (a != null) {
                url = url + "&pid=mm_" + a.number;
            }
        }
        return Reply.ok(Json.obj("token", tbToken(Json.str(g, "id") + "|" + who), "url", url,
                "short_url", "https://m.tb.cn/h." + shortCode(url)));
    }

    /** Tpwd3 {couponid, itemid, couponurl, pictureurl, couponname} -> {pwd}. */
    static Reply tpwd3(Request req) {
        JsonObject g = needGoods(req, "itemid");
        String couponId = req.text("couponid");
        if (!couponId.isEmpty() && !couponId.equals(Json.str(g, "couponId"))) {
            throw Fail.of("优惠券不存在或已领完");
        }
        return Reply.ok(Json.obj("pwd", tbToken(Json.str(g, "id") + "|" + couponId + "|gift")));
    }

    /** OnekeyExtension_Tpwd (t = session) {id, pictururl, name, origin} -> {content: the text to paste}. */
    static Reply onekeyExtensionTpwd(Request req) {
        Account a = req.requireAccount();
        JsonObject g = needGoods(req, "id");
        return Reply.ok(Json.obj("content", shareText(g) + "\n复制本条" + tbToken(Json.str(g, "id") + "|" + a.number)
                + "打开手机淘宝即可领券购买"));
    }

    /** GetOnekeyExtension1 (t = session) {id} -> {content: the PinDuoDuo share text with the member's link}. */
    static Reply onekeyExtensionPdd(Request req) {
        Account a = req.requireAccount();
        JsonObject g = needGoods(req, "id");
        if (!PDD.equals(Json.str(g, "origin"))) {
            throw Fail.of("该商品不是拼多多商品");
        }
        String url = "https://p.pinduoduo.com/" + shortCode(Json.str(g, "id") + "|" + a.number);
        return Reply.ok(Json.obj("content", shareText(g) + "\n点击链接领券购买：" + url, "url", url));
    }

    // ---------------------------------------------------------------- collected coupons / history

    /** SetCollect (t = session) {type, coupon}: marks a coupon id as taken. */
    static Reply setCollect(Request req) {
        Account a = req.requireAccount();
        String coupon = req.need("coupon", "缺少优惠券编号");
        JsonObject rec = Json.obj("account", a.account, "type", String.valueOf(req.integer("type", 1)),
                "coupon", coupon, "time", req.state.nowText());
        req.state.collects.add(rec);
        return Reply.done("领券成功");
    }

    static final String[] COLLECT_FIELDS = {"name", "origin", "sales", "couponType", "price", "amount", "discount",
            "couponurl", "pictureurl", "shop", "id", "detailurl", "validstart", "validend", "commissionrate", "seller",
            "shelfdtt", "coupontoken"};

    /**
     * SetCollect2 / SetCollect3 / SetCollect5 (t = session) {type, name, origin, sales, couponType, price, amount,
     * discount, couponurl, pictureurl, shop, id, detailurl, validstart, validend, commissionrate, seller, shelfdtt,
     * coupontoken}. Type 2 = viewed (history; D {clickNumber: views of that goods}), 3 = bought (no D),
     * 4 = shared (D = the member's share URL string).
     */
    static Reply setCollectFull(Request req) {
        Account a = req.requireAccount();
        State st = req.state;
        String id = req.need("id", "缺少商品编号");
        int type = req.integer("type", 2);
        if (type < 1 || type > 4) {
            throw Fail.of("未知的类型：" + req.text("type"));
        }
        JsonObject rec = new JsonObject();
        rec.addProperty("account", a.account);
        rec.addProperty("type", String.valueOf(type));
        for (String f : COLLECT_FIELDS) {
            if (req.has(f)) {
                rec.add(f, req.d.get(f));
            }
        }
        rec.addProperty("time", st.nowText());
        if (type == 2) {
            // one history row per goods: a new view moves it to the top
            st.collects.removeIf(c -> a.account.equals(Json.str(c, "account")) && "2".equals(Json.str(c, "type"))
                    && id.equals(Json.str(c, "id")));
        }
        st.collects.add(rec);
        switch (type) {
            case 2: {
                JsonObject g = st.goods(id);
                int views = g == null ? 0 : Json.integer(g, "views", 0);
                views++;
                if (g != null) {
                    g.addProperty("views", views);
                }
                return Reply.ok(Json.obj("clickNumber", views));
            }
            case 4:
                return Reply.ok(req.url("pages/share/goods.html") + "?id=" + id + "&u=" + a.number, "");
            default:
                return Reply.done("");
        }
    }

    /** CollectList (t = session) {pageSize, currentPage, type} -> DataJson of CouponBean rows, newest first. */
    static Reply collectList(Request req) {
        Account a = req.requireAccount();
        State st = req.state;
        String type = String.valueOf(req.integer("type", 2));
        List<JsonObject> rows = new ArrayList<>();
        Account viewer = a;
        for (int i = st.collects.size() - 1; i >= 0; i--) {
            JsonObject c = st.collects.get(i);
            if (!a.account.equals(Json.str(c, "account")) || !type.equals(Json.str(c, "type"))) {
                continue;
            }
            JsonObject g = st.goods(Json.str(c, "id"));
            JsonObject row;
            if (g != null) {
                row = coupon(req, g, viewer);
            } else {
                // goods no longer in the catalogue: what was sent when it was collected
                row = new JsonObject();
                row.addProperty("id", Json.str(c, "id", Json.str(c, "coupon", "")));
                row.addProperty("name", Json.str(c, "name", ""));
                row.addProperty("origin", Json.str(c, "origin", ""));
                row.addProperty("type", Json.str(c, "couponType", ""));
                row.addProperty("pictureUrl", Json.str(c, "pictureurl", ""));
                row.addProperty("shop", Json.str(c, "shop", ""));
                row.addProperty("price", Json.dbl(c, "price", 0));
                row.addProperty("amount", Json.dbl(c, "amount", 0));
                double pre = Math.max(0, Json.dbl(c, "price", 0) - Json.dbl(c, "amount", 0));
                row.addProperty("prePrice", Json.moneyText(pre));
                row.addProperty("currentPrice", Json.moneyText(pre));
                row.addProperty("sales", Json.integer(c, "sales", 0));
                row.addProperty("salesString", salesText(Json.integer(c, "sales", 0)));
                row.addProperty("couponUrl", Json.str(c, "couponurl", ""));
                row.addProperty("detailUrl", Json.str(c, "detailurl", ""));
                row.addProperty("validstart", Json.str(c, "validstart", ""));
                row.addProperty("validEnd", Json.str(c, "validend", ""));
                row.addProperty("commissionRate", Json.str(c, "commissionrate", ""));
                row.addProperty("seller", Json.str(c, "seller", ""));
                row.addProperty("shelfdtt", Json.str(c, "shelfdtt", ""));
            }
            row.addProperty("collectTime", Json.str(c, "time"));
            rows.add(row);
        }
        return Reply.ok(Json.page(rows, req.integer("currentPage", 1), req.integer("pageSize", 10)));
    }

    // ---------------------------------------------------------------- sharing

    /** GetWeChatShare (t = session) {id} -> ShareBean {ImgUrl, Title, id, Note, ShareUrl} with the member's link. */
    static Reply getWeChatShare(Request req) {
        Account a = req.requireAccount();
        String id = req.need("id", "缺少分享编号");
        JsonObject s = req.state.obj("wechatShare").getAsJsonObject(id);
        if (s == null) {
            throw Fail.of("分享内容不存在");
        }
        String url = req.url(Json.str(s, "ShareUrl"));
        return Reply.ok(Json.obj("id", id, "Title", Json.str(s, "Title"), "Note", Json.str(s, "Note"),
                "ImgUrl", req.url(Json.str(s, "ImgUrl")),
                "ShareUrl", url + (url.contains("?") ? "&" : "?") + "invitation=" + a.number));
    }

    /** ShareQRCodeItem {pictureurl, qrcodeurl, title, price, amount, reduce, origin} -> the poster picture (PNG). */
    static Reply shareQrCodeItem(Request req) {
        req.need("qrcodeurl", "缺少二维码链接");
        req.need("title", "缺少商品标题");
        return Reply.raw(Png.placeholder(), "image/png");
    }

    /** The pack tree (PackBean {pack, name, childList}). */
    static JsonObject pack(State st, JsonObject p) {
        JsonArray kids = new JsonArray();
        for (JsonObject c : Json.objects(st.array("packs"))) {
            if (Json.str(p, "pack").equals(Json.str(c, "parent"))) {
                kids.add(pack(st, c));
            }
        }
        return Json.obj("pack", Json.str(p, "pack"), "name", Json.str(p, "name"), "childList", kids);
    }

    /** CouponPackList {type, parent, layer} -> array of PackBean: the packs under parent ("" = top) on that layer. */
    static Reply couponPackList(Request req) {
        State st = req.state;
        String parent = req.text("parent");
        int layer = req.integer("layer", parent.isEmpty() ? 1 : 2);
        int type = req.integer("type", 0);
        JsonArray out = new JsonArray();
        for (JsonObject p : Json.objects(st.array("packs"))) {
            if (parent.equals(Json.str(p, "parent", "")) && layer == Json.integer(p, "layer", 1)
                    && type == Json.integer(p, "type", 0)) {
                out.add(pack(st, p));
            }
        }
        return Reply.ok(out);
    }
}
