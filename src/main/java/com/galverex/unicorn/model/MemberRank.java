package com.galverex.unicorn.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 会员等级/加盟费（AgentFeeList 行）。name is the level code sent back when paying, value the fee,
 * remark the text shown, ispaid whether the user has joined this level.
 */
public class MemberRank {

    @SerializedName("name")
    private String name;
    @SerializedName("remark")
    private String remark;
    @SerializedName("value")
    private double value;
    @SerializedName("ispaid")
    private boolean ispaid;

    public static List<MemberRank> arrayFromData(String str) {

        Type listType = new TypeToken<ArrayList<MemberRank>>() {
        }.getType();

        return new Gson().fromJson(str, listType);
    }

    public String getName() {
        return name;
    }

    public String getRemark() {
        return remark;
    }

    public double getValue() {
        return value;
    }

    public boolean isIspaid() {
        return ispaid;
    }
}
