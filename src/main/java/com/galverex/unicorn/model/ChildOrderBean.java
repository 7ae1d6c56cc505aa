/*
 * Maps one row of the estimated-order list from JSON through Gson. The class is read-only:
 * arrayFromData builds the list and the getters return the parsed values.
 */
package com.galverex.unicorn.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 下级会员的预估订单（EstimateOrderList 行）。estimate is the estimated income of the order.
 */
public class ChildOrderBean {

    /**
     * A missing estimate reads as 0.0 because Gson leaves the primitive at its default, while
     * orderTime and closeTime stay as the server's text.
     */
    @SerializedName("estimate")
    private double estimate;
    @SerializedName("orderTime")
    private String orderTime;
    @SerializedName("closeTime")
    private String closeTime;
    @SerializedName("orderNumber")
    private String orderNumber;
    @SerializedName("status")
    private String status;

    public static List<ChildOrderBean> arrayFromData(String str) {

        Type listType = new TypeToken<ArrayList<ChildOrderBean>>() {
        }.getType();

        return new Gson().fromJson(str, listType);
    }

    public double getEstimate() {
        return estimate;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public String getCloseTime() {
        return closeTime;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public String getStatus() {
        return status;
    }
}
