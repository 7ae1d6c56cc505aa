package com.galverex.unicorn.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 保证金（DepositList 行）。gid (String) and state (int) are passed to DepositDetailsActivity with
 * these exact types. state: 2 = 可退, 3 = 退还中, 4 = 已退还.
 */
public class DepositBean {

    @SerializedName("gid")
    private String gid;
    /**
     * e.g. "合伙人保证金"
     */
    @SerializedName("type")
    private String type;
    @SerializedName("state")
    private int state;
    @SerializedName("amount")
    private double amount;
    @SerializedName("statusName")
    private String statusName;

    public static List<DepositBean> arrayFromData(String str) {

        Type listType = new TypeToken<ArrayList<DepositBean>>() {
        }.getType();

        return new Gson().fromJson(str, listType);
    }

    public String getGid() {
        return gid;
    }

    /**
     * Never null ("" when absent): the caller calls contains() on it.
     */
    public String getType() {
        return type == null ? "" : type;
    }

    public int getState() {
        return state;
    }

    public double getAmount() {
        return amount;
    }

    public String getStatusName() {
        return statusName;
    }
}
