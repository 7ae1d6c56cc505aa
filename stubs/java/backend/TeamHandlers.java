/*
 * Stand-in for the app's backend server: team codes (team overview and member list, remarks, regions and agent
 * applications (upgrades, operation centres, deposit returns), business statistics, upgrade and deposit rules,
 * commission levels and their setting, help texts, share posters and their QR picture).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public final class TeamHandlers {

    private TeamHandlers() {
    }

    public static void register(Map<String, Handler> r) {
        r.put("MyCoterie", TeamHandlers::myCoterie);
        r.put("TeamList_H", TeamHandlers::teamListH);
        r.put("RemarkUpdate", TeamHandlers::remarkUpdate);
        r.put("AgentRegionList", TeamHandlers::agentRegionList);
        r.put("AddApply", TeamHandlers::addApply);
        r.put("BusinessList", TeamHandlers::businessList);
        r.put("BusinessStatistic_G", TeamHandlers::businessStatistic);
        r.put("SwitchBusinessStatistic_G", TeamHandlers::businessStatistic);
        r.put("AgentUpgradeRole", TeamHandlers::agentUpgradeRole);
        r.put("CommissionSetList", TeamHandlers::commissionSetList);
        r.put("CommissionSet", TeamHandlers::commissionSet);
        r.put("DescriptionList", TeamHandlers::descriptionList);
        r.put("ShareBackDropQrCode", TeamHandlers::shareBackDropQrCode);
        r.put("ShareQRCode", TeamHandlers::shareQrCode);
    }

    static final List<String> PROVIDERS = Arrays.asList("Provider", "SeniorProvider");
    static final List<String> OPERATORS = Arrays.asList("Operator", "SeniorOperator");

    /** Direct and second-level members. */
    static List<Account> team(State st, Account a) {
        List<Account> list = new ArrayList<>(st.children(a));
        list.addAll(st.grandChildren(a));
        return list;
    }

    static boolean hasOrders(State st, Account a) {
        for (JsonObject o : st.orders) {
            if (a.account.equals(Json.str(o, "account")) && Json.integer(o, "state", 1) != 3) {
                return true;
            }
        }
        return false;
    }

    /** Whether t falls on a day between from and to (both included). */
    static boolean within(LocalDateTime t, LocalDate from, LocalDate to) {
        return t != null && !t.toLocalDate().isBefore(from) && !t.toLocalDate().isAfter(to);
    }

    static boolean joinedThisWeek(State st, Account a) {
        return within(Ledger.parse(a.created), st.today().minusDays(6), st.today());
    }

    static JsonObject teamMates(State st, List<Account> team) {
        int providers = 0;
        int operators = 0;
        int senior = 0;
        int members = 0;
        int week = 0;
        int valid = 0;
        for (Account m : team) {
            if (PROVIDERS.contains(m.role)) {
                providers++;
            } else if (OPERATORS.contains(m.role)) {
                operators++;
            } else if ("SeniorMember".equals(m.role)) {
                senior++;
            } else {
                members++;
            }
            if (joinedThisWeek(st, m)) {
                week++;
            }
            if (hasOrders(st, m)) {
                valid++;
            }
        }
        return Json.obj("ProviderCount", providers, "OperatorCount", operators, "SeniorMemberCount", senior,
                "MemberCount", members, "WeekMemberCount", week, "ValidMemberCount", valid);
    }

    /**
     * Income figures of an account's rebates (the MyIncome* keys carry a suffix: "", "2" or "7"): the suffixed keys
     * count the orders placed, the rebates settled and the team members joined on the days between from and to, the
     * others all of its rebates.
     */
    static JsonObject income(State st, List<Account> team, List<Ledger.Entry> entries, LocalDate from, LocalDate to,
            String suffix) {
        LocalDate month = st.today().withDayOfMonth(1);
        LocalDate last = month.minusMonths(1);
        int members = 0;
        for (Account m : team) {
            if (within(Ledger.parse(m.created), from, to)) {
                members++;
            }
        }
        int periodOrders = 0;
        double periodEstimate = 0;
        double monthEstimate = 0;
        double all = 0;
        double lastIncome = 0;
        double periodIncome = 0;
        double history = 0;
        int refundCount = 0;
        double refundAmount = 0;
        int monthRefundCount = 0;
        double monthRefundAmount = 0;
        for (Ledger.Entry e : entries) {
            if (e.state == 3) {
                refundCount++;
                refundAmount += e.amount;
                if (Ledger.sameMonth(e.orderTime, month)) {
                    monthRefundCount++;
                    monthRefundAmount += e.amount;
                }
                continue;
            }
            all += e.amount;
            if (within(e.orderTime, from, to)) {
                periodOrders++;
                periodEstimate += e.amount;
            }
            if (Ledger.sameMonth(e.orderTime, month)) {
                monthEstimate += e.amount;
            }
            if (e.state == 2) {
                history += e.amount;
                if (within(e.closeTime, from, to)) {
                    periodIncome += e.amount;
                }
                if (Ledger.sameMonth(e.closeTime, last)) {
                    lastIncome += e.amount;
                }
            }
        }
        return Json.obj(
                "MembersCount" + suffix, members,
                "historyAmount", Json.money(history),
                "todayOrderCount" + suffix, periodOrders,
                "todayEstimate" + suffix, Json.money(periodEstimate),
                "thisMonthEstimate", Json.money(monthEstimate),
                "thisAllEstimate", Json.money(all),
                "lastMonthIncome", Json.money(lastIncome),
                "refundCount", refundCount,
                "refundAmount", Json.money(refundAmount),
                "thisMonthIncome" + suffix, Json.money(periodIncome),
                "thisMonthRefundAmount", Json.money(monthRefundAmount),
                "thisMonthRefundCount", monthRefundCount);
    }

    /**
     * MyCoterie (t = session) -> MyCoterieBean {historyAmount (text), Date, MyTeamMates, Role, RoleName, ApplyState,
     * MyIncome (today), MyIncome2 (yesterday), MyIncome7 (the last 7 days)}.
     */
    static Reply myCoterie(Request req) {
        Account a = req.requireAccount();
        State st = req.state;
        List<Account> team = team(st, a);
        List<Ledger.Entry> entries = Ledger.entries(st, a);
        LocalDate today = st.today();
        int applyState = 0;
        for (JsonObject ap : st.applies) {
            if (a.account.equals(Json.str(ap, "account")) && Json.integer(ap, "state", 0) == 0) {
                applyState = 1;
            }
        }
        return Reply.ok(Json.obj(
                "historyAmount", Json.moneyText(Ledger.settledTotal(st, a)),
                "Date", st.day(0),
                "MyTeamMates", teamMates(st, team),
                "Role", a.role,
                "RoleName", st.roleName(a.role),
                "ApplyState", applyState,
                "MyIncome", income(st, team, entries, today, today, ""),
                "MyIncome2", income(st, team, entries, today.minusDays(1), today.minusDays(1), "2"),
                "MyIncome7", income(st, team, entries, today.minusDays(6), today, "7")));
    }

    /**
     * TeamList_H (t = session) {pageSize, currentPage, grade ("1" providers, "2" operators, else all),
     * roleState ("" all, "1" 考核中, "2" 已达标, "3" 已暂停)} -> DataJson of MemberBean. For this list "count" is the
     * number of rows on the page (MyTeamHActivity stops paging at count 0).
     */
    static Reply teamListH(Request req) {
        Account a = req.requireAccount();
        State st = req.state;
        String grade = req.text("grade");
        String roleState = req.text("roleState");
        List<JsonObject> rows = new ArrayList<>();
        List<Account> direct = st.children(a);
        for (Account m : team(st, a)) {
            if ("1".equals(grade) && !PROVIDERS.contains(m.role)) {
                continue;
            }
            if ("2".equals(grade) && !OPERATORS.contains(m.role)) {
                continue;
            }
            if (!roleState.isEmpty() && !roleState.equals(String.valueOf(m.assess))) {
                continue;
            }
            JsonObject mates = teamMates(st, team(st, m));
            JsonObject row = Json.obj(
                    "title", m.account,
                    "nick", m.nick,
                    "photo", req.url(m.photo),
                    "time", m.created,
                    "remark", m.remark == null ? "" : m.remark,
                    "role", m.role == null ? "" : m.role,
                    "roleName", st.roleName(m.role),
                    "parentState", direct.contains(m),
                    "num", String.valueOf(st.children(m).size()),
                    "childNum", String.valueOf(team(st, m).size()));
            for (Map.Entry<String, JsonElement> e : mates.entrySet()) {
                String k = e.getKey();
                row.addProperty(Character.toLowerCase(k.charAt(0)) + k.substring(1), e.getValue().getAsString());
            }
            rows.add(row);
        }
        rows.sort((x, y) -> Json.str(y, "time").compareTo(Json.str(x, "time")));
        JsonObject page = Json.page(rows, req.integer("currentPage", 1), req.integer("pageSize", 10));
        page.addProperty("count", page.get("length").getAsInt());
        page.addProperty("total", rows.size());
        return Reply.ok(page);
    }

    /** RemarkUpdate (t = session) {remark, account}: the member's remark as seen by its referrer line. */
    static Reply remarkUpdate(Request req) {
        Account a = req.requireAccount();
        State st = req.state;
        String account = req.need("account", "缺少会员账号");
        String remark = req.text("remark");
        if (remark.length() > 20) {
            throw Fail.of("备注不能超过20个字");
        }
        Account m = st.findMember(account);
        if (m == null || !team(st, a).contains(m)) {
            throw Fail.of("该会员不是您的团队成员");
        }
        m.remark = remark;
        return Reply.done("修改备注成功");
    }

    // ---------------------------------------------------------------- regions and applications

    static boolean applied(State st, JsonObject region) {
        if (!Json.str(region, "agent", "").isEmpty()) {
            return true;
        }
        int id = Json.integer(region, "regionId", -1);
        for (JsonObject ap : st.applies) {
            if (Json.integer(ap, "regionId", -2) == id && Json.integer(ap, "state", 0) >= 0) {
                return true;
            }
        }
        return false;
    }

    static JsonObject region(State st, JsonObject r) {
        JsonArray kids = new JsonArray();
        for (JsonObject c : Json.objects(r.get("childList"))) {
            kids.add(region(st, c));
        }
        // apply: the region can still be applied for (a county without an operation centre or a pending application)
        return Json.obj("regionId", Json.integer(r, "regionId", 0), "name", Json.str(r, "name"),
                "hasChild", kids.size() > 0, "apply", kids.size() == 0 && !applied(st, r), "childList", kids);
    }

    static JsonObject findRegion(List<JsonObject> list, int id) {
        for (JsonObject r : list) {
            if (Json.integer(r, "regionId", -1) == id) {
                return r;
            }
            JsonObject f = findRegion(Json.objects(r.get("childList")), id);
            if (f != null) {
                return f;
            }
        }
        return null;
    }

    static void allRegions(List<JsonObject> list, List<JsonObject> into) {
        for (JsonObject r : list) {
            into.add(r);
            allRegions(Json.objects(r.get("childList")), into);
        }
    }

    /** AgentRegionList (t = session) -> [RegionBean {regionId, name, hasChild, apply, childList}]. */
    static Reply agentRegionList(Request req) {
        req.requireAccount();
        JsonArray out = new JsonArray();
        for (JsonObject r : Json.objects(req.state.array("regions"))) {
            out.add(region(req.state, r));
        }
        return Reply.ok(out);
    }

    /** Rank of a role on the upgrade ladder: 0 members, 1 服务商, 2 运营商, 3 运营中心 and the agents. */
    static int rank(String role) {
        if (PROVIDERS.contains(role)) {
            return 1;
        }
        if ("Operator".equals(role)) {
            return 2;
        }
        if ("SeniorOperator".equals(role) || (role != null && role.endsWith("Agent"))) {
            return 3;
        }
        return 0;
    }

    /** The upgrade to type 11 (服务商), 12 (运营商) or 13 (运营中心) must be a step up and its rule met. */
    static void checkUpgrade(State st, Account a, int type) {
        JsonObject rule = st.obj("upgradeRules").getAsJsonObject(String.valueOf(type));
        if (rank(a.role) >= type - 10) {
            throw Fail.of("您已是" + st.roleName(a.role) + "，无需申请");
        }
        int need = Json.integer(rule, "developCount", 0);
        String role = Json.str(rule, "developrole", "Member");
        int have = developed(st, a, role);
        if (have < need) {
            throw Fail.of("直推" + st.roleName(role) + "人数不足（" + have + "/" + need + "），暂不能申请");
        }
    }

    /**
     * AddApply (t = session) {type: 11 服务商 | 12 运营商 | 13 region operator centre + regionId | 100 deposit return
     * + depositGId?}: records an application (pending).
     */
    static Reply addApply(Request req) {
        Account a = req.requireAccount();
        State st = req.state;
        int type = req.integer("type", -1);
        for (JsonObject ap : st.applies) {
            if (a.account.equals(Json.str(ap, "account")) && Json.integer(ap, "type", -1) == type
                    && Json.integer(ap, "state", 0) == 0) {
                throw Fail.of("您已提交过申请，请耐心等待审核");
            }
        }
        JsonObject ap = Json.obj("id", st.nextId("A"), "account", a.account, "type", type, "state", 0,
                "time", st.nowText());
        if (type == 11 || type == 12) {
            checkUpgrade(st, a, type);
        } else if (type == 13) {
            checkUpgrade(st, a, type);
            if (!req.has("regionId")) {
                throw Fail.of("请选择申请的区域");
            }
            JsonObject region = findRegion(Json.objects(st.array("regions")), req.integer("regionId", -1));
            if (region == null) {
                throw Fail.of("区域不存在");
            }
            if (region.has("childList") && region.getAsJsonArray("childList").size() > 0) {
                throw Fail.of("请选择到区县一级");
            }
            if (applied(st, region)) {
                throw Fail.of("该区域已有运营中心或正在审核");
            }
            ap.addProperty("regionId", Json.integer(region, "regionId", 0));
            ap.addProperty("regionName", Json.str(region, "name"));
        } else if (type == 100) {
            // 申请退回保证金: the deposit must be paid, and the return rule (AgentUpgradeRole) met
            String gid = req.text("depositGId");
            JsonObject dep = null;
            for (JsonObject d : st.deposits) {
                if (a.account.equals(Json.str(d, "account")) && (gid.isEmpty() || gid.equals(Json.str(d, "gid")))) {
                    dep = d;
                }
            }
            if (dep == null) {
                throw Fail.of("保证金记录不存在");
            }
            // deposit states as the app reads them (DepositBean): 2 可退, 3 退还中, 4 已退还; others (0 待缴纳) not returnable
            if (Json.integer(dep, "state", 0) != 2) {
                throw Fail.of("该保证金当前不能申请退回");
            }
            JsonObject rule = st.obj("agentUpgrade");
            int need = Json.integer(rule, "developCount", 0);
            String role = Json.str(rule, "developrole", "Provider");
            int have = developed(st, a, role);
            if (have < need) {
                throw Fail.of("直推" + st.roleName(role) + "人数不足（" + have + "/" + need + "），暂不能退回保证金");
            }
            dep.addProperty("state", 3);
            dep.addProperty("statusName", "退回审核中");
            ap.addProperty("depositGId", Json.str(dep, "gid"));
        } else {
            throw Fail.of("申请类型不正确");
        }
        st.applies.add(ap);
        return Reply.done("已提交申请，请耐心等待审核");
    }

    static int developed(State st, Account a, String role) {
        int n = 0;
        for (Account c : st.children(a)) {
            if (role.equals(c.role)) {
                n++;
            }
        }
        return n;
    }

    /** BusinessList (t = session) -> the member's applications [{id, type, regionName, state, time}]. */
    static Reply businessList(Request req) {
        Account a = req.requireAccount();
        JsonArray out = new JsonArray();
        for (JsonObject ap : req.state.applies) {
            if (a.account.equals(Json.str(ap, "account"))) {
                out.add(ap.deepCopy());
            }
        }
        return Reply.ok(out);
    }

    /**
     * BusinessStatistic_G (t = session) / SwitchBusinessStatistic_G {regionID, type} -> {PartnerStaticas,
     * memberStaticas, Teamlist: [BusinessTeamBean {regionid, photourl, name, nick, agentnum, vacancynum, membernum,
     * partnernum, dtt}]}: the regions under the member's own agent region (or under regionID; the top regions when
     * the member is no agent).
     */
    static Reply businessStatistic(Request req) {
        Account a = req.requireAccount();
        State st = req.state;
        List<JsonObject> top = Json.objects(st.array("regions"));
        List<JsonObject> list;
        if ("SwitchBusinessStatistic_G".equals(req.code)) {
            JsonObject r = findRegion(top, req.integer("regionID", -1));
            if (r == null) {
                throw Fail.of("区域不存在");
            }
            list = Json.objects(r.get("childList"));
        } else {
            List<JsonObject> all = new ArrayList<>();
            allRegions(top, all);
            JsonObject mine = null;
            for (JsonObject r : all) {
                if (a.account.equals(Json.str(r, "agent"))) {
                    mine = r;
                }
            }
            list = mine == null ? top : Json.objects(mine.get("childList"));
        }
        JsonArray rows = new JsonArray();
        int partners = 0;
        int members = 0;
        for (JsonObject r : list) {
            List<JsonObject> below = new ArrayList<>();
            allRegions(Json.objects(r.get("childList")), below);
            int agents = 0;
            for (JsonObject b : below) {
                if (!Json.str(b, "agent", "").isEmpty()) {
                    agents++;
                }
            }
            Account agent = st.account(Json.str(r, "agent"));
            List<Account> team = agent == null ? new ArrayList<>() : team(st, agent);
            int partnerNum = 0;
            for (Account m : team) {
                if (PROVIDERS.contains(m.role) || OPERATORS.contains(m.role)) {
                    partnerNum++;
                }
            }
            partners += partnerNum;
            members += team.size();
            rows.add(Json.obj("regionid", Json.integer(r, "regionId", 0),
                    "photourl", req.url(agent == null ? "img/region/" + Json.integer(r, "regionId", 0) + ".png"
                            : agent.photo),
                    "name", Json.str(r, "name"), "nick", agent == null ? "空缺" : agent.nick,
                    "agentnum", agents, "vacancynum", below.size() - agents, "membernum", team.size(),
                    "partnernum", partnerNum, "dtt", agent == null ? "" : agent.created));
        }
        return Reply.ok(Json.obj("PartnerStaticas", partners, "memberStaticas", members, "Teamlist", rows));
    }

    /**
     * AgentUpgradeRole (t = session) {type: 100 the deposit return rule | 11, 12, 13 the upgrade rule to 服务商, 运营商,
     * 运营中心} -> {rule (HTML), developCount (direct members of the role so far), needCount, developrole (the hint line
     * shown), deposit}.
     */
    static Reply agentUpgradeRole(Request req) {
        Account a = req.requireAccount();
        State st = req.state;
        int type = req.integer("type", 100);
        JsonObject rule;
        String goal;
        if (type == 100) {
            rule = st.obj("agentUpgrade");
            goal = "申请退回保证金";
        } else if (st.obj("upgradeRules").has(String.valueOf(type))) {
            rule = st.obj("upgradeRules").getAsJsonObject(String.valueOf(type));
            goal = "申请升级";
        } else {
            throw Fail.of("规则类型不正确");
        }
        int need = Json.integer(rule, "developCount", 0);
        String role = Json.str(rule, "developrole", "Provider");
        int have = developed(st, a, role);
        String hint = have >= need ? "您已满足条件，可" + goal
                : "已直推" + st.roleName(role) + " " + have + " 人，还差 " + (need - have) + " 人可" + goal;
        return Reply.ok(Json.obj(
                "rule", String.format(Json.str(rule, "rule", ""), need, Json.moneyText(Json.dbl(rule, "deposit", 0))),
                "developCount", have,
                "needCount", need,
                "developrole", hint,
                "deposit", Json.dbl(rule, "deposit", 0)));
    }

    /** CommissionSetList (BackApi, t = session) -> {levels: [{level, percentage}], base}. */
    static Reply commissionSetList(Request req) {
        req.requireAccount();
        return Reply.ok(req.state.obj("commissions").deepCopy());
    }

    /** CommissionSet (BackApi, t = session) {level, percentage: whole number 0-100}: sets one level's percentage. */
    static Reply commissionSet(Request req) {
        req.requireAccount();
        String level = req.need("level", "缺少佣金级别");
        String percentage = req.need("percentage", "请输入0~100的数");
        if (!percentage.matches("\\d{1,3}") || Integer.parseInt(percentage) > 100) {
            throw Fail.of("请输入0~100的数");
        }
        for (JsonObject l : Json.objects(req.state.obj("commissions").get("levels"))) {
            if (level.equals(Json.str(l, "level"))) {
                l.addProperty("percentage", String.valueOf(Integer.parseInt(percentage)));
                return Reply.done("佣金比例设置成功");
            }
        }
        throw Fail.of("佣金级别不存在");
    }

    /**
     * DescriptionList {source, type (0 新手教程, 1 代理说明), pageSize, currentPage} -> DataJson of HelpBean {id, title,
     * content: the page URL}.
     */
    static Reply descriptionList(Request req) {
        String source = req.text("source");
        if (!source.isEmpty() && !"galverex".equals(source)) {
            throw Fail.of("未知的来源：" + source);
        }
        int type = req.integer("type", 0);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject h : Json.objects(req.state.array("help"))) {
            if (Json.integer(h, "type", 0) == type) {
                rows.add(Json.obj("id", Json.str(h, "id"), "title", Json.str(h, "title"),
                        "content", req.url(Json.str(h, "content"))));
            }
        }
        return Reply.ok(Json.page(rows, req.integer("currentPage", 1), req.integer("pageSize", 20)));
    }

    // ---------------------------------------------------------------- share posters

    /** The account's invitation link (ShareBackDropQrCode's QrCodeUrl, the poster's QR code). */
    static String inviteLink(Request req, Account a) {
        return req.url("pages/invite.html") + "?invitation=" + a.number;
    }

    /** ShareBackDropQrCode (GET AppApi, d = {account}) -> ShareImgBean {Headurl, Nick, QrCodeUrl, ImgUrls}. */
    static Reply shareBackDropQrCode(Request req) {
        String account = req.text("account");
        if (account.isEmpty()) {
            throw Fail.of("请先登录");
        }
        Account a = req.state.findMember(account);
        if (a == null) {
            throw Fail.of("账号不存在");
        }
        JsonArray imgs = new JsonArray();
        for (JsonObject b : Json.objects(req.state.array("shareBackdrops"))) {
            imgs.add(Json.obj("backurl", req.url(Json.str(b, "backurl")), "backimg", Json.str(b, "backimg"),
                    "color", Json.str(b, "color")));
        }
        return Reply.ok(Json.obj("Headurl", req.url(a.photo), "Nick", a.nick,
                "QrCodeUrl", inviteLink(req, a), "ImgUrls", imgs));
    }

    /**
     * ShareQRCode (GET AppApi, t = maozd, d = ["account", "backimg"]) -> the poster picture: the backdrop's colour
     * with a QR code of the account's invitation link at the bottom; 404 if unknown.
     */
    static Reply shareQrCode(Request req) throws WriterException {
        if (req.dArray == null || req.dArray.size() < 2) {
            return Reply.http(400, "d must be [\"account\",\"backimg\"]");
        }
        Account a = req.state.findMember(req.dArray.get(0).getAsString());
        String back = req.dArray.get(1).getAsString();
        JsonObject backdrop = null;
        for (JsonObject b : Json.objects(req.state.array("shareBackdrops"))) {
            if (back.equals(Json.str(b, "backimg"))) {
                backdrop = b;
            }
        }
        if (a == null || backdrop == null) {
            return Reply.http(404, "no such poster");
        }
        BitMatrix qr = new QRCodeWriter().encode(inviteLink(req, a), BarcodeFormat.QR_CODE, 240, 240);
        int w = 360;
        int h = 540;
        int left = (w - qr.getWidth()) / 2;
        int top = h - qr.getHeight() - 40;
        int colour = Integer.parseInt(Json.str(backdrop, "color").substring(1), 16);
        int[] px = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int qx = x - left;
                int qy = y - top;
                boolean inQr = qx >= 0 && qy >= 0 && qx < qr.getWidth() && qy < qr.getHeight();
                px[y * w + x] = !inQr ? colour : qr.get(qx, qy) ? 0x000000 : 0xFFFFFF;
            }
        }
        return Reply.raw(Png.encode(w, h, px), "image/png");
    }
}
