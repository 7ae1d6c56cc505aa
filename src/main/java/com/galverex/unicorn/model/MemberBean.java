/*
 * Holds one team-member row parsed by Gson through arrayFromData. Most getters return the parsed
 * value as is, but getRole and the six count getters replace a null so callers can switch on them
 * and display them without null checks. setRemark is the only mutator and replaces the remark held
 * in the row.
 */
package com.galverex.unicorn.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 团队成员（TeamList_H 行）。title holds the member's account (RemarkUpdate sends it). The counts are
 * text, like the String getters of TeamMateBean; the adapter strips a trailing ".0".
 */
public class MemberBean {

    @SerializedName("title")
    private String title;
    @SerializedName("nick")
    private String nick;
    @SerializedName("photo")
    private String photo;
    @SerializedName("time")
    private String time;
    @SerializedName("remark")
    private String remark;
    /**
     * Provider / SeniorProvider / Operator / SeniorOperator / ...
     */
    @SerializedName("role")
    private String role;
    /**
     * parentState is false when the key is absent, which is Gson's default for a boolean.
     */
    @SerializedName("parentState")
    private boolean parentState;
    /**
     * num and childNum have no fallback and may be null, unlike the count fields below.
     */
    @SerializedName("num")
    private String num;
    @SerializedName("childNum")
    private String childNum;
    @SerializedName("memberCount")
    private String memberCount;
    @SerializedName("seniorMemberCount")
    private String seniorMemberCount;
    @SerializedName("providerCount")
    private String providerCount;
    @SerializedName("validMemberCount")
    private String validMemberCount;
    @SerializedName("weekMemberCount")
    private String weekMemberCount;
    @SerializedName("operatorCount")
    private String operatorCount;

    public static List<MemberBean> arrayFromData(String str) {

        Type listType = new TypeToken<ArrayList<MemberBean>>() {
        }.getType();

        // A TypeToken keeps the element type for Gson. Null or empty input returns null, and
        // malformed JSON throws JsonSyntaxException.
        return new Gson().fromJson(str, listType);
    }

    public String getTitle() {
        return title;
    }

    public String getNick() {
        return nick;
    }

    public String getPhoto() {
        return photo;
    }

    public String getTime() {
        return time;
    }

    public String getRemark() {
        return remark;
    }

    /**
     * The remark is stored as given, null included, and getRemark then returns it unchanged.
     */
    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * Never null ("" when absent): the adapter switches on it.
     */
    public String getRole() {
        // Switching on a null String throws NullPointerException in Java, so the empty string
        // gives the switch a value to compare instead.
        return role == null ? "" : role;
    }

    public boolean getParentState() {
        return parentState;
    }

    public String getNum() {
        return num;
    }

    public String getChildNum() {
        return childNum;
    }

    /**
     * The count getters never return null: an absent count reads as "0".
     */
    public String getMemberCount() {
        return count(memberCount);
    }

    public String getSeniorMemberCount() {
        return count(seniorMemberCount);
    }

    public String getProviderCount() {
        return count(providerCount);
    }

    public String getValidMemberCount() {
        return count(validMemberCount);
    }

    public String getWeekMemberCount() {
        return count(weekMemberCount);
    }

    public String getOperatorCount() {
        return count(operatorCount);
    }

    private static String count(String value) {
        // Only null is replaced: an empty string stays empty, and "12.0" passes through unchanged.
        return value == null ? "0" : value;
    }
}
