/*
 * Parses the member profile with Gson through objectFromData. Every field is read-only, so any
 * change to the profile means parsing a fresh object.
 */
package com.galverex.unicorn.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * 会员信息：GetSession 返回的 D 对象。登录、主页和"我的"页面把这些字段复制到 User 的静态字段中。
 */
public class UserInfo {

    @SerializedName("account")
    private String account;
    /**
     * 会员编号，保存到 User.uid。
     */
    @SerializedName("number")
    private String number;
    @SerializedName("nick")
    private String nick;
    /**
     * 0 = 男，其他 = 女。
     */
    @SerializedName("sex")
    private int sex;
    @SerializedName("phone")
    private String phone;
    @SerializedName("invitation")
    private String invitation;
    /**
     * experience and amount are doubles, so missing keys read as 0.0 and shown values may carry
     * binary rounding.
     */
    @SerializedName("experience")
    private double experience;
    @SerializedName("amount")
    private double amount;
    /**
     * 是否已设置支付密码。
     */
    @SerializedName("payPassword")
    private boolean payPassword;
    /**
     * 是否已淘宝(百川)授权。键名保留 "is"。
     */
    @SerializedName("isAliBaiChuan")
    private boolean isAliBaiChuan;
    /**
     * 计划方案：A/B/C/D/H。
     */
    @SerializedName("planSelect")
    private String planSelect;

    /**
     * A key absent from the JSON leaves its field at the Java default: null, 0, 0.0 or false.
     */
    public static UserInfo objectFromData(String str) {

        return new Gson().fromJson(str, UserInfo.class);
    }

    public String getAccount() {
        return account;
    }

    public String getNumber() {
        return number;
    }

    public String getNick() {
        return nick;
    }

    public int getSex() {
        return sex;
    }

    public String getPhone() {
        return phone;
    }

    public String getInvitation() {
        return invitation;
    }

    public double getExperience() {
        return experience;
    }

    public double getAmount() {
        return amount;
    }

    public boolean isPayPassword() {
        return payPassword;
    }

    /**
     * Named with get rather than is, unlike isPayPassword, so callers use getIsAliBaiChuan.
     */
    public boolean getIsAliBaiChuan() {
        return isAliBaiChuan;
    }

    /**
     * Returns the raw plan letter; nothing here checks it against the listed plans.
     */
    public String getPlanSelect() {
        return planSelect;
    }
}
