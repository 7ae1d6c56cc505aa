/*
 * Stand-in for the app's backend server: wallet codes (month and year statistics, fund details, Alipay cards,
 * withdrawals with balance and SMS checks, deposits), all computed from the orders and records in memory.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class WalletHandlers {

    private WalletHandlers() {
    }

    public static void register(Map<String, Handler> r) {
        r.put("MonthStatistic", WalletHandlers::monthStatistic);
        r.put("IncomeStatistic", WalletHandlers::incomeStatistic);
        r.put("FundDetails2", WalletHandlers::fundDetails2);
        r.put("GetCard_list", WalletHandlers::getCardList);
        r.put("SetAliPayAccountSMSSend", WalletHandlers::setAliPayAccountSmsSend);
        r.put("AddCard", WalletHandlers::addCard);
        r.put("Delcard", WalletHandlers::delCard);
        r.put("WithdrawSMSSend", WalletHandlers::withdrawSmsSend);
        r.put("ExtractApply", WalletHandlers::extractApply);
        r.put("ExtractList", WalletHandlers::extractList);
        r.put("DepositList", WalletHandlers::depositList);
    }

    static final String SMS_ALIPAY = "alipay";
    static final String SMS_WITHDRAW = "withdraw";

    /** The month asked for: {year, month} ("" or absent: the current month). */
    static LocalDate month(Request req) {
        LocalDate today = req.state.today();
        int y = req.integer("year", today.getYear());
        int m = req.integer("month", today.getMonthValue());
        if (m < 1 || m > 12) {
            throw Fail.of("月份不正确");
        }
        return LocalDate.of(y, m, 1);
    }

    /**
     * MonthStatistic (t = session) {year, month} -> FundBean: figures of that month (default: this month) for the
     * member's own and team rebates; withdrawAmount = balance now.
     */
    static Reply monthStatistic(Request req) {
        Account a = req.requireAccount();
        State st = req.state;
        LocalDate month = month(req);
        LocalDate last = month.minusMonths(1);
        LocalDate today = st.today();
        int todayOrders = 0;
        double todayEstimate = 0;
        double monthEstimate = 0;
        double monthIncome = 0;
        double lastIncome = 0;
        double pending = 0;
        double buyer = 0;
        int refundCount = 0;
        double refundAmount = 0;
        for (Ledger.Entry e : Ledger.entries(st, a)) {
            if (e.orderTime.toLocalDate().equals(today)) {
                todayOrders++;
                if (e.state != 3) {
                    todayEstimate += e.amount;
                }
            }
            if (Ledger.sameMonth(e.orderTime, month)) {
                if (e.state == 3) {
                    refundCount++;
                    refundAmount += e.amount;
                } else {
                    monthEstimate += e.amount;
                }
                if ("1".equals(e.orderType)) {
                    buyer += Json.dbl(e.order, "payamount", 0);
                }
            }
            if (e.state == 2 && Ledger.sameMonth(e.closeTime, month)) {
                monthIncome += e.amount;
            }
            if (e.state == 2 && Ledger.sameMonth(e.closeTime, last)) {
                lastIncome += e.amount;
            }
            if (e.state == 1) {
                pending += e.amount;
            }
        }
        double deposit = 0;
        for (JsonObject d : st.deposits) {
            if (a.account.equals(Json.str(d, "account")) && Json.integer(d, "state", 0) == 1) {
                deposit += Json.dbl(d, "amount", 0);
            }
        }
        double settled = Ledger.settledTotal(st, a);
        return Reply.ok(Json.obj(
                "todayOrderCount", todayOrders,
                "todayEstimate", Json.money(todayEstimate),
                "thisMonthEstimate", Json.money(monthEstimate),
                "thisMonthIncome", Json.money(monthIncome),
                "lastMonthIncome", Json.money(lastIncome),
                "thisAllEstimate", Json.money(pending + settled),
                "buyerAmount", Json.money(buyer),
                "deposit", Json.money(deposit),
                "withdrawAmount", Ledger.balance(st, a),
                "refundCount", refundCount,
                "refundAmount", Json.money(refundAmount),
                "estimateRebate", Json.money(pending),
                "totalRebate", settled,
                "historyAmount", settled));
    }

    /**
     * IncomeStatistic (t = session) {year?} -> [IncomeStatisticBean {YearNum, YearTotal, MonthStatistic:
     * [{MonthNum, MonTotal}]}], settled income per year and month, newest first.
     */
    static Reply incomeStatistic(Request req) {
        Account a = req.requireAccount();
        Map<Integer, TreeMap<Integer, Double>> years = new TreeMap<>((x, y) -> y - x);
        int onlyYear = req.integer("year", 0);
        for (Ledger.Entry e : Ledger.entries(req.state, a)) {
            if (e.state != 2 || e.closeTime == null) {
                continue;
            }
            int y = e.closeTime.getYear();
            if (onlyYear > 0 && y != onlyYear) {
                continue;
            }
            years.computeIfAbsent(y, k -> new TreeMap<>((p, q) -> q - p))
                    .merge(e.closeTime.getMonthValue(), e.amount, Double::sum);
        }
        JsonArray out = new JsonArray();
        for (Map.Entry<Integer, TreeMap<Integer, Double>> y : years.entrySet()) {
            JsonArray months = new JsonArray();
            double total = 0;
            for (Map.Entry<Integer, Double> m : y.getValue().entrySet()) {
                months.add(Json.obj("MonthNum", m.getKey(), "MonTotal", Json.money(m.getValue())));
                total += m.getValue();
            }
            out.add(Json.obj("YearNum", y.getKey(), "YearTotal", Json.money(total), "MonthStatistic", months));
        }
        return Reply.ok(out);
    }

    static String stateName(int state) {
        return state == 2 ? "已结算" : state == 3 ? "退款" : "未结算";
    }

    /**
     * FundDetails2 (t = session) {pageSize, currentPage, year, month, origin?, orderType? ("1" own, "2" direct
     * team, "3" second level), orderState? ("0" unsettled, "1" settled, "-1" refunded)} -> DataJson of
     * FundDetailBean rows of that month, newest first; datetime groups rows by day and carries the day's Income and
     * Refund.
     */
    static Reply fundDetails2(Request req) {
        Account a = req.requireAccount();
        State st = req.state;
        LocalDate month = month(req);
        String origin = req.text("origin");
        String orderType = req.text("orderType");
        String orderState = req.text("orderState");
        Integer wantState = orderState.isEmpty() ? null : "0".equals(orderState) ? Integer.valueOf(1)
                : "1".equals(orderState) ? Integer.valueOf(2) : "-1".equals(orderState) ? Integer.valueOf(3) : null;
        if (!orderState.isEmpty() && wantState == null) {
            throw Fail.of("订单状态不正确");
        }
        List<Ledger.Entry> picked = new ArrayList<>();
        for (Ledger.Entry e : Ledger.entries(st, a)) {
            String o = Json.str(e.order, "origin");
            if (!Ledger.sameMonth(e.orderTime, month)) {
                continue;
            }
            if (!origin.isEmpty() && !origin.equals(o) && !("TaoBao".equals(origin) && "Tmall".equals(o))) {
                continue;
            }
            if (!orderType.isEmpty() && !orderType.equals(e.orderType)) {
                continue;
            }
            if (wantState != null && wantState != e.state) {
                continue;
            }
            picked.add(e);
        }
        Map<String, double[]> perDay = new TreeMap<>();
        for (Ledger.Entry e : picked) {
            double[] v = perDay.computeIfAbsent(day(e.orderTime), k -> new double[2]);
            v[e.state == 3 ? 1 : 0] += e.amount;
        }
        JsonObject names = st.obj("orderTypes");
        List<JsonObject> rows = new ArrayList<>();
        for (Ledger.Entry e : picked) {
            double[] v = perDay.get(day(e.orderTime));
            String time = e.orderTime.format(State.TIME);
            rows.add(Json.obj(
                    "datetime", day(e.orderTime),
                    "Income", Json.money(v[0]),
                    "Refund", Json.money(v[1]),
                    "amount", (e.state == 3 ? "-" : "+") + Json.moneyText(e.amount),
                    "dtt", time,
                    "orderdtt", time.substring(0, 16),
                    "orderdttStr", e.orderTime.getMonthValue() + "月" + e.orderTime.getDayOfMonth() + "日",
                    "buyer", Json.str(names, e.orderType, ""),
                    "nick", e.buyer.nick,
                    "ordernum", Json.str(e.order, "ordernum"),
                    "origin", Json.str(e.order, "origin"),
                    "orderTypeName", Json.str(names, e.orderType, ""),
                    "stateName", stateName(e.state),
                    "type", Integer.parseInt(e.orderType) + 1));
        }
        return Reply.ok(Json.page(rows, req.integer("currentPage", 1), req.integer("pageSize", 10)));
    }

    static String day(LocalDateTime t) {
        return String.format("%02d日", t.getDayOfMonth());
    }

    // ---------------------------------------------------------------- Alipay cards

    /** GetCard_list (t = session) {type: 2 = Alipay} -> [{card, name, type}]. */
    static Reply getCardList(Request req) {
        Account a = req.requireAccount();
        int type = req.integer("type", 2);
        JsonArray out = new JsonArray();
        for (JsonObject c : a.cards) {
            if (Json.integer(c, "type", 2) == type) {
                out.add(c.deepCopy());
            }
        }
        return Reply.ok(out);
    }

    static String needSmsPhone(Account a) {
        if (a.phone == null || a.phone.isEmpty()) {
            throw Fail.of("请先绑定手机号");
        }
        return a.phone;
    }

    /** SetAliPayAccountSMSSend (t = session): a code to the member's phone. */
    static Reply setAliPayAccountSmsSend(Request req) {
        Account a = req.requireAccount();
        req.state.sms.send(SMS_ALIPAY, needSmsPhone(a));
        return Reply.done("短信已发送至" + AccountHandlers.maskPhone(a.phone));
    }

    /**
     * AddCard (t = session) {name, card, type "2", code}: binds (or replaces) the Alipay account. Success answers an
     * empty M (the app then says "支付宝设置成功" and closes).
     */
    static Reply addCard(Request req) {
        Account a = req.requireAccount();
        String name = req.need("name", "请输入真实姓名");
        String card = req.need("card", "请输入支付宝账号");
        if (!card.matches("1\\d{10}") && !card.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw Fail.of("支付宝账号应为手机号或邮箱");
        }
        if (name.length() < 2 || name.length() > 15) {
            throw Fail.of("请输入正确的真实姓名");
        }
        int type = req.integer("type", 2);
        req.state.sms.check(SMS_ALIPAY, needSmsPhone(a), req.text("code"));
        a.cards.removeIf(c -> Json.integer(c, "type", 2) == type);
        a.cards.add(Json.obj("card", card, "name", name, "type", type));
        return Reply.done("");
    }

    /** Delcard (t = session) {card}: unbinds that Alipay account. */
    static Reply delCard(Request req) {
        Account a = req.requireAccount();
        String card = req.need("card", "请选择要解绑的支付宝账号");
        if (!a.cards.removeIf(c -> card.equals(Json.str(c, "card")))) {
            throw Fail.of("未找到该支付宝账号");
        }
        return Reply.done("支付宝解绑成功");
    }

    // ---------------------------------------------------------------- withdrawals

    /** WithdrawSMSSend (t = session): a code to the member's phone. */
    static Reply withdrawSmsSend(Request req) {
        Account a = req.requireAccount();
        req.state.sms.send(SMS_WITHDRAW, needSmsPhone(a));
        return Reply.done("验证码已发送");
    }

    /**
     * ExtractApply (t = session) {card, amount, code, payPassword}: a withdrawal to the member's Alipay account, at
     * most the balance, with the member's pay password; it is then pending (state 0, 审核中).
     */
    static Reply extractApply(Request req) {
        Account a = req.requireAccount();
        State st = req.state;
        String card = req.need("card", "请先绑定支付宝");
        boolean own = false;
        for (JsonObject c : a.cards) {
            own |= card.equals(Json.str(c, "card"));
        }
        if (!own) {
            throw Fail.of("提现账号不是您绑定的支付宝");
        }
        double amount;
        try {
            amount = Double.parseDouble(req.need("amount", "请输入提现金额"));
        } catch (NumberFormatException e) {
            throw Fail.of("提现金额格式不正确");
        }
        JsonObject rule = st.obj("withdrawRule");
        if (amount <= 0) {
            throw Fail.of("提现金额必须大于零");
        }
        if (amount < Json.dbl(rule, "min", 1)) {
            throw Fail.of("单笔提现金额不能少于" + Json.moneyText(Json.dbl(rule, "min", 1)) + "元");
        }
        double balance = Ledger.balance(st, a);
        if (amount > balance + 1e-9) {
            throw Fail.of("余额不足，可提现金额：" + Json.moneyText(balance));
        }
        if (amount > Json.dbl(rule, "max", 5000)) {
            throw Fail.of("单笔提现金额不能超过" + Json.moneyText(Json.dbl(rule, "max", 5000)) + "元");
        }
        if (!a.hasPayPassword()) {
            throw Fail.of("请先设置支付密码");
        }
        if (!a.checkPayPassword(req.text("payPassword"))) {
            throw Fail.of("支付密码错误");
        }
        st.sms.check(SMS_WITHDRAW, needSmsPhone(a), req.text("code"));
        JsonObject w = Json.obj("id", st.nextId("W"), "account", a.account, "amount", Json.money(amount),
                "card", card, "state", 0, "time", st.nowText(), "remark", "");
        st.withdrawals.add(w);
        return Reply.ok(Json.obj("id", Json.str(w, "id"), "balance", Ledger.balance(st, a)), "提现申请已提交");
    }

    static String withdrawState(int state) {
        return state == 1 ? "已到账" : state == -1 ? "已驳回" : "审核中";
    }

    /** ExtractList (t = session) {pageSize, currentPage, type?} -> DataJson of WithdrawRecordBean, newest first. */
    static Reply extractList(Request req) {
        Account a = req.requireAccount();
        List<JsonObject> rows = new ArrayList<>();
        boolean filter = req.has("type");
        int type = req.integer("type", 0);
        for (JsonObject w : req.state.withdrawals) {
            if (!a.account.equals(Json.str(w, "account"))) {
                continue;
            }
            int state = Json.integer(w, "state", 0);
            if (filter && state != type) {
                continue;
            }
            rows.add(Json.obj("id", Json.str(w, "id"), "amount", Json.dbl(w, "amount", 0), "card", Json.str(w, "card"),
                    "time", Json.str(w, "time"), "state", state, "statusName", withdrawState(state),
                    "remark", Json.str(w, "remark", "")));
        }
        rows.sort((x, y) -> Json.str(y, "time").compareTo(Json.str(x, "time")));
        return Reply.ok(Json.page(rows, req.integer("currentPage", 1), req.integer("pageSize", 10)));
    }

    /** DepositList (t = session) -> [DepositBean {gid, type, state, amount, statusName}]. */
    static Reply depositList(Request req) {
        Account a = req.requireAccount();
        JsonArray out = new JsonArray();
        for (JsonObject d : req.state.deposits) {
            if (a.account.equals(Json.str(d, "account"))) {
                out.add(Json.obj("gid", Json.str(d, "gid"), "type", Json.str(d, "type"),
                        "state", Json.integer(d, "state", 0), "amount", Json.dbl(d, "amount", 0),
                        "statusName", Json.str(d, "statusName", "")));
            }
        }
        return Reply.ok(out);
    }
}
