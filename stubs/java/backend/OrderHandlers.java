/*
 * Stand-in for the app's backend server: order codes (own orders, a team member's orders, finding an order back).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class OrderHandlers {

    private OrderHandlers() {
    }

    public static void register(Map<String, Handler> r) {
        r.put("OrderList", OrderHandlers::orderList);
        r.put("EstimateOrderList", OrderHandlers::estimateOrderList);
        r.put("SeekBackOrder", OrderHandlers::seekBackOrder);
        r.put("MatchAccountTaoOrder", OrderHandlers::seekBackOrder);
    }

    static String status(int state) {
        return state == 2 ? "订单结算" : state == 3 ? "订单失效" : "订单付款";
    }

    static boolean originMatches(String wanted, String origin) {
        return wanted.isEmpty() || wanted.equals(origin) || ("TaoBao".equals(wanted) && "Tmall".equals(origin));
    }

    static boolean stateMatches(String wanted, int state) {
        return wanted.isEmpty() || wanted.equals(String.valueOf(state));
    }

    /** One order line as OrderBean / ChildOrderBean keys; estimate = the viewer's rebate from it. */
    static JsonObject line(Request req, JsonObject o, JsonObject item, double estimate) {
        int state = Json.integer(o, "state", 1);
        return Json.obj(
                "title", Json.str(item, "title"),
                "pictureUrl", req.url(Json.str(item, "pictureUrl")),
                "num", Json.str(item, "num", "1"),
                "status", status(state),
                "orderTime", Json.str(o, "orderdtt"),
                "closeTime", state == 2 ? Json.str(o, "closedtt", "") : "",
                "orderNumber", Json.str(o, "ordernum"),
                "origin", Json.str(o, "origin"),
                "sourceName", Json.str(o, "origin"),
                "payAmount", Json.dbl(o, "payamount", 0),
                "estimate", Json.money(estimate));
    }

    static List<JsonObject> ordersOf(State st, Account a) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : st.orders) {
            if (a.account.equals(Json.str(o, "account"))) {
                list.add(o);
            }
        }
        list.sort((x, y) -> Json.str(y, "orderdtt").compareTo(Json.str(x, "orderdtt")));
        return list;
    }

    /**
     * OrderList (t = session) {pageSize, currentPage, keyword, origin ("TaoBao" incl. Tmall | "PinDuoDuo" | "JDCOM" |
     * ""), orderstate ("" | "1" paid | "2" settled | "3" invalid), dtt (yyyy-MM-dd: orders up to that day)} ->
     * DataJson whose rows are {orderdtt, origin, ordernum, payamount, datalist: [OrderBean]}.
     */
    static Reply orderList(Request req) {
        Account a = req.requireAccount();
        State st = req.state;
        String origin = req.text("origin");
        String state = req.text("orderstate");
        String keyword = req.text("keyword");
        String until = req.text("dtt");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject o : ordersOf(st, a)) {
            if (!originMatches(origin, Json.str(o, "origin")) || !stateMatches(state, Json.integer(o, "state", 1))) {
                continue;
            }
            if (!until.isEmpty() && Json.str(o, "orderdtt").substring(0, 10).compareTo(until) > 0) {
                continue;
            }
            JsonArray lines = new JsonArray();
            boolean hit = keyword.isEmpty() || Json.str(o, "ordernum").contains(keyword);
            for (JsonObject item : Json.objects(o.get("items"))) {
                hit |= Json.str(item, "title", "").contains(keyword);
                lines.add(line(req, o, item, Ledger.buyerRebate(st, a, Json.dbl(item, "commission", 0))));
            }
            if (!hit) {
                continue;
            }
            rows.add(Json.obj("orderdtt", Json.str(o, "orderdtt"), "origin", Json.str(o, "origin"),
                    "ordernum", Json.str(o, "ordernum"), "payamount", Json.dbl(o, "payamount", 0),
                    "datalist", lines));
        }
        return Reply.ok(Json.page(rows, req.integer("currentPage", 1), req.integer("pageSize", 10)));
    }

    /**
     * EstimateOrderList (t = session) {pageSize, currentPage, account (a team member), orderstate} -> DataJson of
     * ChildOrderBean rows (one per order line); estimate = what the asking member earns from it.
     */
    static Reply estimateOrderList(Request req) {
        Account me = req.requireAccount();
        State st = req.state;
        Account m = st.findMember(req.need("account", "缺少会员账号"));
        if (m == null || (m != me && !TeamHandlers.team(st, me).contains(m))) {
            throw Fail.of("该会员不是您的团队成员");
        }
        String state = req.text("orderstate");
        List<JsonObject> rows = new ArrayList<>();
        double shareOfLine = m == me ? -1 : me.account.equals(m.invitation)
                ? Json.dbl(st.obj("teamShare"), "2", 0.2) : Json.dbl(st.obj("teamShare"), "3", 0.1);
        for (JsonObject o : ordersOf(st, m)) {
            if (!stateMatches(state, Json.integer(o, "state", 1))) {
                continue;
            }
            for (JsonObject item : Json.objects(o.get("items"))) {
                double c = Json.dbl(item, "commission", 0);
                double est = shareOfLine < 0 ? Ledger.buyerRebate(st, me, c) : c * shareOfLine;
                rows.add(line(req, o, item, est));
            }
        }
        return Reply.ok(Json.page(rows, req.integer("currentPage", 1), req.integer("pageSize", 10)));
    }

    /** SeekBackOrder (t = session) {orderNum}: claims a tracked order that no member has yet. */
    static Reply seekBackOrder(Request req) {
        Account a = req.requireAccount();
        String num = req.text("orderNum");
        if (num.isEmpty()) {
            num = req.text("ordernum");
        }
        if (num.isEmpty()) {
            throw Fail.of("请输入订单编号");
        }
        if (!num.matches("\\d{6,30}")) {
            throw Fail.of("订单编号格式不正确");
        }
        for (JsonObject o : req.state.orders) {
            if (!num.equals(Json.str(o, "ordernum"))) {
                continue;
            }
            String owner = Json.str(o, "account", "");
            if (a.account.equals(owner)) {
                throw Fail.of("该订单已在您的订单列表中");
            }
            if (!owner.isEmpty()) {
                throw Fail.of("该订单已被其他用户绑定");
            }
            o.addProperty("account", a.account);
            return Reply.done("订单找回成功");
        }
        throw Fail.of("未查询到该订单，请确认订单已付款且在24小时后再试");
    }
}
