/*
 * Stand-in for the app's backend server: one member account (state kept in memory).
 */
package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/** Field names are the seed's keys (stubs/resources/backend/seed.json, "accounts"). */
public class Account {

    public String account;
    /** Login password: hex(SHA-256(salt + ":" + password)); never the password itself. */
    public String salt;
    public String passwordHash;
    /** Pay password, same scheme; null when not set. */
    public String paySalt;
    public String payPasswordHash;

    public String nick;
    /** 0 男, 1 女 */
    public int sex;
    public String phone;
    /** Member number (User.uid, the invitation code others type). */
    public String number;
    /** The referrer's account (team parent); null or "" when none. */
    public String invitation;
    /** Role code: Member, SeniorMember, Provider, SeniorProvider, Operator, SeniorOperator, ProvinceAgent, ... */
    public String role;
    /** 1 = role active (MineFragment shows the bright level icon). */
    public int roleState = 1;
    /** Team assessment (TeamList_H roleState): 1 考核中, 2 已达标, 3 已暂停. */
    public int assess = 1;
    public String photo;
    public double experience;
    public boolean isAliBaiChuan;
    /** Membership plan: A, B, C, D or H. */
    public String planSelect;
    public String unionid;
    public String openid;
    /** Accounts of one group can switch to each other (GetMemberList / ChangeAccountLogin). */
    public String group;
    /** Taobao (Baichuan) authorisation done: TbkItemConvertUrl and Empower answer -20 until it is. */
    public boolean taobaoAuthorized;
    public String taobaoSessionKey;
    /** Remark the referrer wrote on this member (RemarkUpdate). */
    public String remark;
    /** "yyyy-MM-dd HH:mm:ss" */
    public String created;
    /** Alipay cards: {"card":..., "name":..., "type":2} */
    public List<JsonObject> cards = new ArrayList<>();

    public boolean hasPayPassword() {
        return payPasswordHash != null && !payPasswordHash.isEmpty();
    }

    public void setPassword(String password) {
        salt = Passwords.newSalt();
        passwordHash = Passwords.hash(salt, password);
    }

    public boolean checkPassword(String password) {
        return Passwords.matches(salt, passwordHash, password);
    }

    public void setPayPassword(String password) {
        paySalt = Passwords.newSalt();
        payPasswordHash = Passwords.hash(paySalt, password);
    }

    public boolean checkPayPassword(String password) {
        return Passwords.matches(paySalt, payPasswordHash, password);
    }
}
