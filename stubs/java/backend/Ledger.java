/*
 * Stand-in for the app's backend server: rebates and balances computed from the orders in memory.
 */
package backend;

import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

/**
 * One order gives a rebate to its buyer (order type "1", share of the commission by the buyer's role), to the
 * buyer's referrer (type "2", seed teamShare."2") and to the referrer's referrer (type "3").
 * An order is paid (state 1), settled (2) or invalid (3); only settled rebates can be withdrawn.
 */
public final class Ledger {

    private Ledger() {
    }

    /** One rebate of one account from one order. */
    public static class Entry {
        public JsonObject order;
        public Account buyer;
        /** "1" own order, "2" direct member's order, "3" second-level member's order */
        public String orderType;
        public double amount;
        public int state;
        public LocalDateTime orderTime;
        /** settle time; null unless settled */
        public LocalDateTime closeTime;
    }

    public static double commission(JsonObject order) {
        double c = 0;
        for (JsonObject item : Json.objects(order.get("items"))) {
            c += Json.dbl(item, "commission", 0);
        }
        return c;
    }

    public static double share(State st, Account a) {
        JsonObject shares = st.obj("roleShare");
        String role = a == null || a.role == null ? "" : a.role;
        return Json.dbl(shares, role, Json.dbl(shares, "", 0.4));
    }

    /** The buyer's own rebate for one order line's commission. */
    public static double buyerRebate(State st, Account buyer, double commission) {
        return Json.money(commission * share(st, buyer));
    }

    public static LocalDateTime parse(String text) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        return LocalDateTime.parse(text, State.TIME);
    }

    /** All rebates of an account, newest order first. */
    public static List<Entry> entries(State st, Account a) {
        List<Entry> list = new ArrayList<>();
        for (JsonObject o : st.orders) {
            Account buyer = st.account(Json.str(o, "account"));
            if (buyer == null) {
                continue;
            }
            String type = null;
            double amount = 0;
            double c = commission(o);
            if (buyer.account.equals(a.account)) {
                type = "1";
                amount = Json.money(c * share(st, buyer));
            } else if (a.account.equals(buyer.invitation)) {
                type = "2";
                amount = Json.money(c * Json.dbl(st.obj("teamShare"), "2", 0.2));
            } else {
                Account parent = st.account(buyer.invitation);
                if (parent != null && a.account.equals(parent.invitation)) {
                    type = "3";
                    amount = Json.money(c * Json.dbl(st.obj("teamShare"), "3", 0.1));
                }
            }
            if (type == null) {
                continue;
            }
            Entry e = new Entry();
            e.order = o;
            e.buyer = buyer;
            e.orderType = type;
            e.amount = amount;
            e.state = Json.integer(o, "state", 1);
            e.orderTime = parse(Json.str(o, "orderdtt"));
            e.closeTime = e.state == 2 ? parse(Json.str(o, "closedtt")) : null;
            list.add(e);
        }
        list.sort((x, y) -> y.orderTime.compareTo(x.orderTime));
        return list;
    }

    /** Settled rebates, all time. */
    public static double settledTotal(State st, Account a) {
        double sum = 0;
        for (Entry e : entries(st, a)) {
            if (e.state == 2) {
                sum += e.amount;
            }
        }
        return Json.money(sum);
    }

    /** Withdrawals that take money: pending (0) or paid (1); rejected (-1) ones give it back. */
    public static double withdrawn(State st, Account a) {
        double sum = 0;
        for (JsonObject w : st.withdrawals) {
            if (a.account.equals(Json.str(w, "account")) && Json.integer(w, "state", 0) >= 0) {
                sum += Json.dbl(w, "amount", 0);
            }
        }
        return Json.money(sum);
    }

    /** What the account can withdraw now. */
    public static double balance(State st, Account a) {
        return Json.money(settledTotal(st, a) - withdrawn(st, a));
    }

    public static boolean sameMonth(LocalDateTime t, LocalDate month) {
        return t != null && t.getYear() == month.getYear() && t.getMonthValue() == month.getMonthValue();
    }
}
