/*
 * Parses a list of withdrawal records with Gson through arrayFromData. Each record is read-only
 * once parsed.
 */
package com.galverex.unicorn.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 提现记录（ExtractList 行）。state: 0 审核中, 1 已到账, -1 已驳回; statusName is its text. card is the
 * Alipay account the money went to.
 */
public class WithdrawRecordBean {

    @SerializedName("id")
    private String id;
    /**
     * amount is a double; formatting it for display is left to callers.
     */
    @SerializedName("amount")
    private double amount;
    @SerializedName("card")
    private String card;
    @SerializedName("time")
    private String time;
    /**
     * state is an int, so a missing key reads as 0, the same value as a record under review.
     */
    @SerializedName("state")
    private int state;
    @SerializedName("statusName")
    private String statusName;
    @SerializedName("remark")
    private String remark;

    public static List<WithdrawRecordBean> arrayFromData(String str) {

        // The TypeToken subclass keeps the element type at run time, so each list entry becomes a
        // WithdrawRecordBean rather than a generic map.
        Type listType = new TypeToken<ArrayList<WithdrawRecordBean>>() {
        }.getType();

        return new Gson().fromJson(str, listType);
    }

    public String getId() {
        return id;
    }

    public double getAmount() {
        return amount;
    }

    public String getCard() {
        return card;
    }

    public String getTime() {
        return time;
    }

    public int getState() {
        return state;
    }

    public String getStatusName() {
        return statusName;
    }

    public String getRemark() {
        return remark;
    }
}
