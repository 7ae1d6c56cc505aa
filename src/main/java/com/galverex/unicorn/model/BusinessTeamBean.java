/*
 * Holds one team record read from JSON by Gson, either alone through objectFromData or as a list
 * through arrayFromData, both using the Gson returned by PerfectGson.getGson(). Each field is
 * bound by its @SerializedName key, and those keys are all lowercase, so only matching keys fill
 * fields; the rest keep 0 or null.
 */
package com.galverex.unicorn.model;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.galverex.unicorn.common.PerfectGson;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class BusinessTeamBean {

    /**
     * RegionId : 1
     * Name : Name
     * Nick : Nick
     * AgentNum : 5564
     * VacancyNum : 20
     * MemberNum : 4540
     * PartnerNum : 1004
     */

    @SerializedName("regionid")
    private int regionId;
    @SerializedName("photourl")
    private String photoUrl;
    @SerializedName("name")
    private String name;
    @SerializedName("nick")
    private String nick;
    /**
     * Counts such as this one stay 0 when their key is missing, so a 0 here cannot be told apart
     * from an absent value.
     */
    @SerializedName("agentnum")
    private int agentNum;
    @SerializedName("vacancynum")
    private int vacancyNum;
    @SerializedName("membernum")
    private int memberNum;
    @SerializedName("partnernum")
    private int partnerNum;

    /**
     * The "dtt" key fills this field, which getTime and setTime expose; it stays a raw string and
     * is not parsed as a date here.
     */
    @SerializedName("dtt")
    private String time;

    public static BusinessTeamBean objectFromData(String str) {
        return PerfectGson.getGson().fromJson(str, BusinessTeamBean.class);
    }

    public static List<BusinessTeamBean> arrayFromData(String str) {

        // The anonymous TypeToken subclass keeps the element type ArrayList<BusinessTeamBean> at
        // run time despite erasure, so Gson builds BusinessTeamBean items rather than generic
        // maps.
        Type listType = new TypeToken<ArrayList<BusinessTeamBean>>() {
        }.getType();

        return PerfectGson.getGson().fromJson(str, listType);
    }

    public int getRegionId() {
        return regionId;
    }

    public void setRegionId(int regionId) {
        this.regionId = regionId;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public int getAgentNum() {
        return agentNum;
    }

    public void setAgentNum(int agentNum) {
        this.agentNum = agentNum;
    }

    public int getVacancyNum() {
        return vacancyNum;
    }

    public void setVacancyNum(int vacancyNum) {
        this.vacancyNum = vacancyNum;
    }

    public int getMemberNum() {
        return memberNum;
    }

    public void setMemberNum(int memberNum) {
        this.memberNum = memberNum;
    }

    public int getPartnerNum() {
        return partnerNum;
    }

    public void setPartnerNum(int partnerNum) {
        this.partnerNum = partnerNum;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
