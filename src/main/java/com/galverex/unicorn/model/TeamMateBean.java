/*
 * Holds six member counts read as ints from one JSON object through Gson and returns them as
 * strings. Setters take ints, and getters convert with String.valueOf, so the stored type and the
 * returned type differ. The class is Serializable, which lets a MyCoterieBean holding it be
 * serialized too.
 */
package com.galverex.unicorn.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class TeamMateBean implements Serializable {

    /**
     * All six counts are primitive ints, so a missing key or JSON null leaves 0. A value with a
     * fractional part or too large for int makes Gson throw instead of storing it.
     */
    @SerializedName("ProviderCount")
    private int ProviderCount;
    @SerializedName("OperatorCount")
    private int OperatorCount;
    @SerializedName("SeniorMemberCount")
    private int SeniorMemberCount;
    @SerializedName("MemberCount")
    private int MemberCount;
    @SerializedName("WeekMemberCount")
    private int WeekMemberCount;
    @SerializedName("ValidMemberCount")
    private int ValidMemberCount;

    public static TeamMateBean objectFromData(String str) {
        return new Gson().fromJson(str, TeamMateBean.class);
    }

    public static List<TeamMateBean> arrayFromData(String str) {

        Type listType = new TypeToken<ArrayList<TeamMateBean>>() {
        }.getType();

        return new Gson().fromJson(str, listType);
    }

    public void setMemberCount(int MemberCount) {
        this.MemberCount = MemberCount;
    }



    /**
     * Returns the count as text, never null. For example, 12 gives "12" and a missing key gives
     * "0". Callers that compare numbers must parse the text back.
     */
    public String getMemberCount() {
        return String.valueOf(MemberCount);
    }

    public void setOperatorCount(int OperatorCount) {
        this.OperatorCount = OperatorCount;
    }

    public String getOperatorCount() {
        return String.valueOf(OperatorCount);
    }

    public void setProviderCount(int ProviderCount) {
        this.ProviderCount = ProviderCount;
    }

    public String getProviderCount() {
        return String.valueOf(ProviderCount);
    }

    public void setSeniorMemberCount(int SeniorMemberCount) {
        this.SeniorMemberCount = SeniorMemberCount;
    }

    public String getSeniorMemberCount() {
        return String.valueOf(SeniorMemberCount);
    }

    public void setValidMemberCount(int ValidMemberCount) {
        this.ValidMemberCount = ValidMemberCount;
    }

    public String getValidMemberCount() {
        return String.valueOf(ValidMemberCount);
    }

    public void setWeekMemberCount(int WeekMemberCount) {
        this.WeekMemberCount = WeekMemberCount;
    }

    public String getWeekMemberCount() {
        return String.valueOf(WeekMemberCount);
    }
}
