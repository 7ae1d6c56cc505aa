/*
 * Stand-in for the app's backend server: account codes (registration by SMS, WeChat login and registration,
 * sub accounts, profile, referrer, passwords, phone, grades and fees, messages, feedback).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class AccountHandlers {

    private AccountHandlers() {
    }

    public static void register(Map<String, Handler> r) {
        r.put("RegisterSMSSend", AccountHandlers::registerSmsSend);
        r.put("RegisterSMSRepeat", AccountHandlers::registerSmsRepeat);
        r.put("RegisterSMSComplete", AccountHandlers::registerSmsComplete);
        r.put("GetWechatUser", AccountHandlers::getWechatUser);
        r.put("OAuthLogin", AccountHandlers::oauthLogin);
        r.put("OAuthLogin2", AccountHandlers::oauthLogin2);
        r.put("OAuthSMSSend", AccountHandlers::oauthSmsSend);
        r.put("OAuthRegisterSMSRepeat", AccountHandlers::oauthSmsRepeat);
        r.put("OAuthSMSComplete", AccountHandlers::oauthSmsComplete);
        r.put("GetMemberList", AccountHandlers::getMemberList);
        r.put("ChangeAccountLogin", AccountHandlers::changeAccountLogin);
        r.put("GetMemberPhoto2", AccountHandlers::getMemberPhoto2);
        r.put("GetMemberInfo", AccountHandlers::getMemberInfo);
        r.put("SetMemberInfo", AccountHandlers::setMemberInfo);
        r.put("SetInvitation", AccountHandlers::setInvitation);
        r.put("GetMembersByAccount", AccountHandlers::getMembersByAccount);
        r.put("SetPasswordSMSSend", AccountHandlers::setPasswordSmsSend);
        r.put("SetPasswordSMSComplete", AccountHandlers::setPasswordSmsComplete);
        r.put("SetPayPasswordSMSSend", AccountHandlers::setPayPasswordSmsSend);
        r.put("SetPayPasswordSMSComplete", AccountHandlers::setPayPasswordSmsComplete);
        r.put("SetPhoneSMSSend", AccountHandlers::setPhoneSmsSend);
        r.put("SetPhoneSMSComplete", AccountHandlers::setPhoneSmsComplete);
        r.put("GetRoleRemark", AccountHandlers::getRoleRemark);
        r.put("UpdateMember", AccountHandlers::updateMember);
        r.put("GetGradeCode", AccountHandlers::getGradeCode);
        r.put("GradeList", AccountHandlers::getGradeCode);
        r.put("AgentFeeList", AccountHandlers::agentFeeList);
        r.put("AlipayAgencyFee", AccountHandlers::alipayAgencyFee);
        r.put("AlipayAgencyFeeG", AccountHandlers::alipayAgencyFee);
        r.put("MessageGetList", AccountHandlers::messageGetList);
        r.put("MessageGetContent", AccountHandlers::messageGetContent);
        r.put("MessageNotReadCount", AccountHandlers::messageNotReadCount);
        r.put("IssuePush", AccountHandlers::issuePush);
    }

    static final String SMS_REGISTER = "register";
    static final String SMS_WECHAT = "wechat";
    static final String SMS_PASSWORD = "password";
    static final String SMS_PAY_PASSWORD = "paypassword";
    static final String SMS_PHONE = "phone";

    static String needPhone(Request req, String key) {
        String phone = req.text(key);
        if (phone.isEmpty()) {
            throw Fail.of("请输入手机号码");
        }
        if (!phone.matches("1\\d{10}")) {
            throw Fail.of("手机号码格式不正确");
        }
        return phone;
    }

    static String needPassword(Request req, String key) {
        String pwd = req.str(key, "");
        if (pwd.isEmpty()) {
            throw Fail.of("请输入密码");
        }
        if (pwd.length() < 6 || pwd.length() > 12) {
            throw Fail.of("密码长度为6-12位");
        }
        return pwd;
    }

    static Account phoneOwner(State st, String phone) {
        for (Account a : st.accounts.values()) {
            if (phone.equals(a.phone) || phone.equals(a.account)) {
                return a;
            }
        }
        return null;
    }

    /** The referrer named by an invitation code (member number or account); null for an empty code. */
    static Account referrer(State st, String code) {
        if (code == null || code.trim().isEmpty()) {
            return null;
        }
        Account r = st.findMember(code.trim());
        if (r == null) {
            throw Fail.of("邀请码不存在，请核对后重新输入");
        }
        return r;
    }

    static Account newAccount(State st, String account, String phone, String nick, Account referrer) {
        Account a = new Account();
        a.account = account;
        a.phone = phone;
        a.number = st.newMemberNumber();
        a.nick = nick == null || nick.isEmpty() ? "用户" + a.number.substring(Math.max(0, a.number.length() - 4)) : nick;
        a.invitation = referrer == null ? "" : referrer.account;
        a.planSelect = Json.str(st.seed, "defaultPlan", "H");
        // plan H has the team roles; plans A-D start at the first member grade (User_Common)
        a.role = "H".equals(a.planSelect) ? "Member" : st.array("gradeOrder").get(0).getAsString();
        a.photo = "img/avatar/default.png";
        a.group = account;
        a.created = st.nowText();
        return a;
    }

    // ---------------------------------------------------------------- registration by phone

    /** RegisterSMSSend {data, invitation?, account, password, type}: keeps the registration and sends a code. */
    static Reply registerSmsSend(Request req) {
        State st = req.state;
        String phone = needPhone(req, "account");
        String pwd = needPassword(req, "password");
        if (phoneOwner(st, phone) != null) {
            throw Fail.of("该手机号已注册，请直接登录");
        }
        Account ref = referrer(st, req.text("invitation"));
        String salt = Passwords.newSalt();
        st.pendingRegistrations.put(phone, Json.obj("account", phone, "salt", salt,
                "passwordHash", Passwords.hash(salt, pwd), "invitation", ref == null ? "" : ref.account));
        st.sms.send(SMS_REGISTER, phone);
        return Reply.done("验证码已发送");
    }

    /** RegisterSMSRepeat {account}: a new code for a pending registration. */
    static Reply registerSmsRepeat(Request req) {
        String phone = needPhone(req, "account");
        if (!req.state.pendingRegistrations.containsKey(phone)) {
            throw Fail.of("请先填写注册信息");
        }
        req.state.sms.send(SMS_REGISTER, phone);
        return Reply.done("验证码已重新发送");
    }

    /** RegisterSMSComplete {account, code} -> D = session of the new account. */
    static Reply registerSmsComplete(Request req) {
        State st = req.state;
        String phone = needPhone(req, "account");
        JsonObject p = st.pendingRegistrations.get(phone);
        if (p == null) {
            throw Fail.of("请先填写注册信息");
        }
        st.sms.check(SMS_REGISTER, phone, req.text("code"));
        if (phoneOwner(st, phone) != null) {
            throw Fail.of("该手机号已注册，请直接登录");
        }
        Account a = newAccount(st, phone, phone, null, st.account(Json.str(p, "invitation")));
        a.salt = Json.str(p, "salt");
        a.passwordHash = Json.str(p, "passwordHash");
        st.accounts.put(a.account, a);
        st.pendingRegistrations.remove(phone);
        return Reply.ok(st.newSession(a), "注册成功");
    }

    // ---------------------------------------------------------------- WeChat

    /**
     * GetWechatUser {code, type} -> WeChatUserInfo {openId, unionid, nickName, headImgUrl, sex}: the stand-in's
     * WeChat answers a code with a stable user (seed wechatUsers, else one derived from the code); sex as WeChat
     * gives it: 1 male, 2 female.
     */
    static Reply getWechatUser(Request req) {
        String code = req.need("code", "微信授权码无效");
        JsonObject known = req.state.obj("wechatUsers").getAsJsonObject(code);
        if (known != null) {
            JsonObject o = known.deepCopy();
            o.addProperty("headImgUrl", req.url(Json.str(known, "headImgUrl")));
            return Reply.ok(o);
        }
        String h = Passwords.hash("wechat", code).substring(0, 12);
        return Reply.ok(Json.obj("openId", "oOpen" + h, "unionid", "oUnion" + h, "nickName", "微信用户" + h.substring(0, 4),
                "headImgUrl", req.url("img/avatar/wx_" + h + ".png"), "sex", 1 + h.charAt(0) % 2));
    }

    static Account byWechat(State st, String unionid, String openid) {
        for (Account a : st.accounts.values()) {
            if (!unionid.isEmpty() && unionid.equals(a.unionid)) {
                return a;
            }
        }
        for (Account a : st.accounts.values()) {
            if (!openid.isEmpty() && openid.equals(a.openid)) {
                return a;
            }
        }
        return null;
    }

    /** OAuthLogin {openid, client} -> D = session; an unknown openid answers S=-1. */
    static Reply oauthLogin(Request req) {
        Account a = byWechat(req.state, "", req.need("openid", "微信授权信息为空"));
        if (a == null) {
            throw Fail.of("该微信尚未注册，请先绑定手机号");
        }
        return Reply.ok(req.state.newSession(a), "登录成功");
    }

    /**
     * OAuthLogin2 {nick, sex, photo, unionid, openid, client, invitation?} -> D = session. A WeChat user met for the
     * first time is registered (without a phone) from the data sent.
     */
    static Reply oauthLogin2(Request req) {
        State st = req.state;
        String unionid = req.text("unionid");
        String openid = req.text("openid");
        if (unionid.isEmpty() && openid.isEmpty()) {
            throw Fail.of("微信授权信息为空，请重新授权");
        }
        Account a = byWechat(st, unionid, openid);
        if (a == null) {
            if (req.text("nick").isEmpty()) {
                throw Fail.of("微信授权已失效，请重新授权");
            }
            Account ref = referrer(st, req.text("invitation"));
            String number = st.newMemberNumber();
            a = newAccount(st, number, "", req.text("nick"), ref);
            a.number = number;
            a.sex = req.integer("sex", 1) == 2 ? 1 : 0;
            a.photo = req.text("photo").isEmpty() ? a.photo : req.text("photo");
            a.unionid = unionid;
            a.openid = openid;
            st.accounts.put(a.account, a);
        }
        return Reply.ok(st.newSession(a), "登录成功");
    }

    /** OAuthSMSSend {invitation?, nick, sex, photo, unionid, type, account, openid}: binding a phone to WeChat. */
    static Reply oauthSmsSend(Request req) {
        State st = req.state;
        String phone = needPhone(req, "account");
        String openid = req.need("openid", "微信授权信息为空");
        Account owner = phoneOwner(st, phone);
        if (owner != null && owner.openid != null && !owner.openid.isEmpty() && !owner.openid.equals(openid)) {
            throw Fail.of("该手机号已绑定其他微信");
        }
        Account ref = referrer(st, req.text("invitation"));
        JsonObject p = Json.obj("account", phone, "openid", openid, "unionid", req.text("unionid"),
                "nick", req.text("nick"), "sex", req.integer("sex", 1), "photo", req.text("photo"),
                "invitation", ref == null ? "" : ref.account);
        st.pendingRegistrations.put("wx:" + openid, p);
        st.sms.send(SMS_WECHAT, phone);
        return Reply.done("验证码已发送");
    }

    static JsonObject pendingWechat(Request req) {
        String openid = req.text("openid");
        JsonObject p = openid.isEmpty() ? null : req.state.pendingRegistrations.get("wx:" + openid);
        if (p == null && !req.text("account").isEmpty()) {
            for (Map.Entry<String, JsonObject> e : req.state.pendingRegistrations.entrySet()) {
                if (e.getKey().startsWith("wx:") && req.text("account").equals(Json.str(e.getValue(), "account"))) {
                    p = e.getValue();
                }
            }
        }
        if (p == null) {
            throw Fail.of("请先填写绑定信息");
        }
        return p;
    }

    /** OAuthRegisterSMSRepeat {openid or account}: a new code. */
    static Reply oauthSmsRepeat(Request req) {
        JsonObject p = pendingWechat(req);
        req.state.sms.send(SMS_WECHAT, Json.str(p, "account"));
        return Reply.done("验证码已重新发送");
    }

    /** OAuthSMSComplete {openid (or account), code} -> D = session; binds WeChat to the phone's account or creates it. */
    static Reply oauthSmsComplete(Request req) {
        State st = req.state;
        JsonObject p = pendingWechat(req);
        String phone = Json.str(p, "account");
        st.sms.check(SMS_WECHAT, phone, req.text("code"));
        Account a = phoneOwner(st, phone);
        if (a == null) {
            a = newAccount(st, phone, phone, Json.str(p, "nick"), st.account(Json.str(p, "invitation")));
            a.sex = Json.integer(p, "sex", 1) == 2 ? 1 : 0;
            if (!Json.str(p, "photo", "").isEmpty()) {
                a.photo = Json.str(p, "photo");
            }
            st.accounts.put(a.account, a);
        }
        a.openid = Json.str(p, "openid");
        a.unionid = Json.str(p, "unionid");
        st.pendingRegistrations.remove("wx:" + a.openid);
        return Reply.ok(st.newSession(a), "绑定成功");
    }

    // ---------------------------------------------------------------- sub accounts

    /** GetMemberList (t = session) -> [AccountBean {account, unionid, nick, role, icon, selected}] of the group. */
    static Reply getMemberList(Request req) {
        Account me = req.requireAccount();
        JsonArray out = new JsonArray();
        for (Account a : req.state.accounts.values()) {
            if (me.group != null && me.group.equals(a.group)) {
                out.add(Json.obj("account", a.account, "unionid", a.unionid == null || a.unionid.isEmpty()
                                ? a.account : a.unionid, "nick", a.nick, "role", req.state.roleName(a.role),
                        "icon", req.url(a.photo), "selected", a == me));
            }
        }
        return Reply.ok(out);
    }

    /** ChangeAccountLogin {unionid, client} -> D = session of that account of the same group. */
    static Reply changeAccountLogin(Request req) {
        String unionid = req.need("unionid", "请选择要切换的账号");
        for (Account a : req.state.accounts.values()) {
            if (unionid.equals(a.unionid) || unionid.equals(a.account)) {
                return Reply.ok(req.state.newSession(a), "已切换到 " + a.nick);
            }
        }
        throw Fail.of("该账号不存在");
    }

    // ---------------------------------------------------------------- profile

    /** GetMemberPhoto2 (t = session) -> D = avatar URL string. */
    static Reply getMemberPhoto2(Request req) {
        Account a = req.requireAccount();
        return Reply.ok(req.url(a.photo));
    }

    /** GetMemberInfo (t = session) -> the UserInfo keys (balance included). */
    static Reply getMemberInfo(Request req) {
        return Reply.ok(CoreHandlers.userInfo(req, req.requireAccount()));
    }

    /**
     * SetMemberInfo (t = session) {nick} or {sex: 0 男 | 1 女 (ActionSheet index)}, or a multipart upload with the
     * picture in part "files" (the new avatar).
     */
    static Reply setMemberInfo(Request req) {
        Account a = req.requireAccount();
        State st = req.state;
        Request.Upload file = req.files.get("files");
        if (file == null && !req.files.isEmpty()) {
            file = req.files.values().iterator().next();
        }
        if (file != null) {
            if (file.bytes.length == 0) {
                throw Fail.of("上传的图片为空");
            }
            String name = "upload/" + a.number + "-" + st.now() + ".jpg";
            st.uploads.put(name, file);
            a.photo = "files/" + name;
            return Reply.ok(req.url(a.photo), "头像已更新");
        }
        if (req.has("nick")) {
            String nick = req.text("nick");
            if (nick.isEmpty()) {
                throw Fail.of("昵称不能为空");
            }
            if (nick.length() > 16) {
                throw Fail.of("昵称不能超过16个字");
            }
            a.nick = nick;
            return Reply.done("昵称已修改");
        }
        if (req.has("sex")) {
            int index = req.integer("sex", -1);
            if (index != 0 && index != 1) {
                throw Fail.of("性别选择有误");
            }
            // the sheet lists "男" then "女", as UserInfo.sex: 0 男 / 1 女
            a.sex = index;
            return Reply.done("性别已修改");
        }
        throw Fail.of("没有要修改的资料");
    }

    static boolean inTeamOf(State st, Account top, Account member) {
        for (Account c : st.children(top)) {
            if (c == member || inTeamOf(st, c, member)) {
                return true;
            }
        }
        return false;
    }

    /** SetInvitation (t = session) {invitation = referrer's account or member number}. */
    static Reply setInvitation(Request req) {
        Account a = req.requireAccount();
        State st = req.state;
        String code = req.need("invitation", "请输入推荐人邀请码");
        if (a.invitation != null && !a.invitation.isEmpty()) {
            throw Fail.of("您已绑定过推荐人");
        }
        Account r = st.findMember(code);
        if (r == null) {
            throw Fail.of("推荐人不存在");
        }
        if (r == a) {
            throw Fail.of("不能绑定自己为推荐人");
        }
        if (inTeamOf(st, a, r)) {
            throw Fail.of("不能绑定自己团队的成员为推荐人");
        }
        a.invitation = r.account;
        return Reply.done("成功绑定推荐人");
    }

    static String maskPhone(String phone) {
        if (phone == null || phone.length() < 11) {
            return phone == null ? "" : phone;
        }
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }

    /** GetMembersByAccount (t = session) {account or member number} -> {account, nick, phone, role, photo} (H=true). */
    static Reply getMembersByAccount(Request req) {
        req.requireAccount();
        String key = req.need("account", "请输入推荐人邀请码");
        Account r = req.state.findMember(key);
        if (r == null) {
            throw Fail.of("推荐人不存在");
        }
        return Reply.ok(Json.obj("account", r.account, "nick", r.nick, "phone", maskPhone(r.phone),
                "role", req.state.roleName(r.role), "photo", req.url(r.photo), "number", r.number));
    }

    // ---------------------------------------------------------------- passwords and phone

    /** SetPasswordSMSSend {account} (or the session's account): a code to the account's phone. */
    static Reply setPasswordSmsSend(Request req) {
        Account a = req.account();
        if (a == null || req.has("account")) {
            String phone = needPhone(req, "account");
            a = phoneOwner(req.state, phone);
            if (a == null) {
                throw Fail.of("该手机号尚未注册");
            }
        }
        if (a.phone == null || a.phone.isEmpty()) {
            throw Fail.of("请先绑定手机号");
        }
        req.state.sms.send(SMS_PASSWORD, a.phone);
        return Reply.done("验证码已发送至" + maskPhone(a.phone));
    }

    /** SetPasswordSMSComplete {account?, code, password}: sets a new login password; other sessions end. */
    static Reply setPasswordSmsComplete(Request req) {
        State st = req.state;
        Account a = req.account();
        if (a == null || req.has("account")) {
            a = phoneOwner(st, needPhone(req, "account"));
            if (a == null) {
                throw Fail.of("该手机号尚未注册");
            }
        }
        String pwd = needPassword(req, "password");
        st.sms.check(SMS_PASSWORD, a.phone, req.text("code"));
        a.setPassword(pwd);
        final String acct = a.account;
        st.sessions.entrySet().removeIf(e -> acct.equals(e.getValue()) && !e.getKey().equals(req.t));
        st.failedLogins.remove(a.account);
        return Reply.done("密码设置成功");
    }

    /** SetPayPasswordSMSSend (t = session): a code to the member's phone. */
    static Reply setPayPasswordSmsSend(Request req) {
        Account a = req.requireAccount();
        if (a.phone == null || a.phone.isEmpty()) {
            throw Fail.of("请先绑定手机号");
        }
        req.state.sms.send(SMS_PAY_PASSWORD, a.phone);
        return Reply.done("验证码已发送至" + maskPhone(a.phone));
    }

    /** SetPayPasswordSMSComplete (t = session) {code, password (6 digits)}. */
    static Reply setPayPasswordSmsComplete(Request req) {
        Account a = req.requireAccount();
        String pwd = req.text("password");
        if (!pwd.matches("\\d{6}")) {
            throw Fail.of("支付密码为6位数字");
        }
        req.state.sms.check(SMS_PAY_PASSWORD, a.phone, req.text("code"));
        a.setPayPassword(pwd);
        return Reply.done("支付密码设置成功");
    }

    /** SetPhoneSMSSend (t = session) {phone}: a code to the new phone. */
    static Reply setPhoneSmsSend(Request req) {
        Account a = req.requireAccount();
        String phone = needPhone(req, "phone");
        Account owner = phoneOwner(req.state, phone);
        if (owner != null && owner != a) {
            throw Fail.of("该手机号已被其他账号绑定");
        }
        if (phone.equals(a.phone)) {
            throw Fail.of("新手机号与当前手机号相同");
        }
        req.state.sms.send(SMS_PHONE, phone);
        return Reply.done("验证码已发送");
    }

    /** SetPhoneSMSComplete (t = session) {phone, code} -> D = the new phone. */
    static Reply setPhoneSmsComplete(Request req) {
        Account a = req.requireAccount();
        String phone = needPhone(req, "phone");
        req.state.sms.check(SMS_PHONE, phone, req.text("code"));
        Account owner = phoneOwner(req.state, phone);
        if (owner != null && owner != a) {
            throw Fail.of("该手机号已被其他账号绑定");
        }
        a.phone = phone;
        return Reply.ok(phone, "手机号绑定成功");
    }

    // ---------------------------------------------------------------- role, grades, fees

    /** GetRoleRemark (t = session) -> [{remark: role name, account: member number, role: role code, state}]. */
    static Reply getRoleRemark(Request req) {
        Account a = req.requireAccount();
        JsonArray out = new JsonArray();
        out.add(Json.obj("remark", req.state.roleName(a.role), "account", a.number, "role", a.role,
                "state", a.roleState));
        return Reply.ok(out);
    }

    static int gradeRank(State st, String grade) {
        JsonArray order = st.array("gradeOrder");
        for (int i = 0; i < order.size(); i++) {
            if (order.get(i).getAsString().equals(grade)) {
                return i;
            }
        }
        return -1;
    }

    /** UpdateMember (t = session): applies paid upgrade orders to the member's grade. */
    static Reply updateMember(Request req) {
        Account a = req.requireAccount();
        State st = req.state;
        int changed = 0;
        for (JsonObject p : st.payments) {
            if (a.account.equals(Json.str(p, "account")) && Json.bool(p, "paid", false)
                    && !Json.bool(p, "applied", false)) {
                String to = Json.str(p, "to");
                if (gradeRank(st, to) > gradeRank(st, a.role)) {
                    a.role = to;
                }
                p.addProperty("applied", true);
                changed++;
            }
        }
        return Reply.done(changed > 0 ? "会员等级已更新" : "会员信息已是最新");
    }

    /** GetGradeCode -> {gradeList: [{name, value, remark}], gradeDescript}. */
    static Reply getGradeCode(Request req) {
        return Reply.ok(req.state.obj("grades").deepCopy());
    }

    /** The member's grade name: the role if it is one of gradeOrder, else the first grade (plan H roles). */
    static String gradeOf(State st, Account a) {
        return gradeRank(st, a.role) > 0 ? a.role : st.array("gradeOrder").get(0).getAsString();
    }

    /** The seed fee that upgrades from one grade to another; null if none. */
    static JsonObject fee(State st, String from, String to) {
        for (JsonObject f : Json.objects(st.array("fees"))) {
            if (from.equals(Json.str(f, "from")) && to.equals(Json.str(f, "to"))) {
                return f;
            }
        }
        return null;
    }

    /**
     * AgentFeeList (t = session) -> [{name, value, remark, ispaid}]: one row per grade above the first of gradeOrder,
     * in that order (MemberRankC/D index the list with the grade row picked): the fee from the member's grade to that
     * grade; a grade the member has (or passed) is ispaid, with the fee from the first grade.
     */
    static Reply agentFeeList(Request req) {
        Account a = req.requireAccount();
        State st = req.state;
        JsonArray order = st.array("gradeOrder");
        String first = order.get(0).getAsString();
        String mine = gradeOf(st, a);
        int rank = gradeRank(st, mine);
        JsonArray out = new JsonArray();
        for (int i = 1; i < order.size(); i++) {
            String to = order.get(i).getAsString();
            boolean paid = rank >= i;
            JsonObject f = fee(st, paid ? first : mine, to);
            if (f == null) {
                throw Fail.of("未配置升级费用：" + to);
            }
            out.add(Json.obj("name", Json.str(f, "name"), "value", Json.dbl(f, "value", 0),
                    "remark", Json.str(f, "remark"), "ispaid", paid));
        }
        return Reply.ok(out);
    }

    /**
     * AlipayAgencyFee / AlipayAgencyFeeG (t = session) {type: fee name, clientType} -> D = the Alipay order string.
     * The order stays unpaid until Alipay reports payment (the stand-in's Alipay answers unpaid).
     */
    static Reply alipayAgencyFee(Request req) {
        Account a = req.requireAccount();
        State st = req.state;
        String type = req.need("type", "请选择升级等级");
        JsonObject fee = null;
        for (JsonObject f : Json.objects(st.array("fees"))) {
            if (type.equals(Json.str(f, "name"))) {
                fee = f;
            }
        }
        if (fee == null) {
            throw Fail.of("升级类型不存在");
        }
        if (gradeRank(st, gradeOf(st, a)) >= gradeRank(st, Json.str(fee, "to"))) {
            throw Fail.of("已加盟过该等级");
        }
        if (!gradeOf(st, a).equals(Json.str(fee, "from"))) {
            throw Fail.of("该升级类型不适用于您当前的等级");
        }
        String tradeNo = st.nextId("AF" + st.today().format(java.time.format.DateTimeFormatter.BASIC_ISO_DATE));
        st.payments.add(Json.obj("tradeNo", tradeNo, "account", a.account, "fee", type, "to", Json.str(fee, "to"),
                "amount", Json.dbl(fee, "value", 0), "paid", false, "time", st.nowText()));
        String biz = Json.GSON.toJson(Json.obj("out_trade_no", tradeNo, "total_amount",
                Json.moneyText(Json.dbl(fee, "value", 0)), "subject", Json.str(fee, "remark"),
                "product_code", "QUICK_MSECURITY_PAY"));
        // The sign value is Passwords.hash of the trade number alone, while Alipay defines a
        // sign_type=RSA2 sign as an RSA signature with SHA-256 over the order parameters.
        String order = "app_id=2019000000000000&biz_content=" + java.net.URLEncoder.encode(biz, java.nio.charset.StandardCharsets.UTF_8)
                + "&charset=utf-8&method=alipay.trade.app.pay&sign_type=RSA2&timestamp="
                + java.net.URLEncoder.encode(st.nowText(), java.nio.charset.StandardCharsets.UTF_8)
                + "&version=1.0&sign=" + Passwords.hash("alipay", tradeNo);
        return Reply.ok(order);
    }

    // ---------------------------------------------------------------- messages

    static List<JsonObject> messagesOf(State st, Account a) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject m : st.messages) {
            String to = Json.str(m, "to", "*");
            if ("*".equals(to) || a.account.equals(to)) {
                list.add(m);
            }
        }
        list.sort((x, y) -> Json.str(y, "time").compareTo(Json.str(x, "time")));
        return list;
    }

    static JsonObject message(State st, Account a, JsonObject m, int titleMax, String suffix) {
        String title = Json.str(m, "title", "");
        if (titleMax > 0 && title.length() > titleMax) {
            title = title.substring(0, titleMax) + suffix;
        }
        return Json.obj("id", Json.str(m, "id"), "title", title, "time", Json.str(m, "time"),
                "type", Json.str(m, "type", ""), "content", Json.str(m, "content", ""),
                "read", st.readMessages.contains(a.account + "|" + Json.str(m, "id")));
    }

    /** MessageGetList (t = session) {pageSize, currentPage, titleMax, suffix} -> DataJson of MessageBean. */
    static Reply messageGetList(Request req) {
        Account a = req.requireAccount();
        State st = req.state;
        int titleMax = req.integer("titleMax", 0);
        String suffix = req.str("suffix", "");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject m : messagesOf(st, a)) {
            rows.add(message(st, a, m, titleMax, suffix));
        }
        return Reply.ok(Json.page(rows, req.integer("currentPage", 1), req.integer("pageSize", 10)));
    }

    /** MessageGetContent (t = session) {gid} -> MessageBean; the message is then read. */
    static Reply messageGetContent(Request req) {
        Account a = req.requireAccount();
        State st = req.state;
        String gid = req.need("gid", "缺少消息编号");
        for (JsonObject m : messagesOf(st, a)) {
            if (gid.equals(Json.str(m, "id"))) {
                st.readMessages.add(a.account + "|" + gid);
                return Reply.ok(message(st, a, m, 0, ""));
            }
        }
        throw Fail.of("消息不存在或已删除");
    }

    /** MessageNotReadCount (t = session) -> D = number of unread messages. */
    static Reply messageNotReadCount(Request req) {
        Account a = req.requireAccount();
        int n = 0;
        for (JsonObject m : messagesOf(req.state, a)) {
            if (!req.state.readMessages.contains(a.account + "|" + Json.str(m, "id"))) {
                n++;
            }
        }
        return Reply.ok(Json.el(n));
    }

    /** IssuePush {type, content (6-200 chars), account?}: stores the feedback. */
    static Reply issuePush(Request req) {
        String content = req.text("content");
        if (content.length() < 6) {
            throw Fail.of("反馈内容不能少于6个字");
        }
        if (content.length() > 200) {
            throw Fail.of("反馈内容不能超过200个字");
        }
        String account = req.text("account");
        if (!account.isEmpty() && req.state.account(account) == null) {
            throw Fail.of("账号不存在");
        }
        req.state.feedback.add(Json.obj("type", req.integer("type", 0), "content", content, "account", account,
                "time", req.state.nowText()));
        return Reply.done("感谢您提交的宝贵意见");
    }
}
