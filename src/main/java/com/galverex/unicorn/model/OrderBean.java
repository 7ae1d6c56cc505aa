/*
 * Holds one ordered item parsed by Gson through objectFromData. Fields that describe the whole
 * order (time, number, origin, source name, pay amount) have setters so they can be overwritten
 * after parsing. Title, picture, count, status and close time stay exactly as Gson read them.
 */
package com.galverex.unicorn.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * 订单中的一个商品（OrderList 每个订单的 datalist 项）。OrderActivity copies the order's time, origin,
 * number and pay amount into each item with the setters.
 * <p>
 * status : 订单付款 / 订单结算 / 订单失效; origin : TaoBao / Tmall / JDCOM / VIPCOM / PinDuoDuo
 */
public class OrderBean {

    @SerializedName("title")
    private String title;
    @SerializedName("pictureUrl")
    private String pictureUrl;
    /**
     * num is a String even though it is a count, so it is shown as sent and no arithmetic is done
     * with it in this class.
     */
    @SerializedName("num")
    private String num;
    @SerializedName("status")
    private String status;
    @SerializedName("orderTime")
    private String orderTime;
    @SerializedName("closeTime")
    private String closeTime;
    @SerializedName("orderNumber")
    private String orderNumber;
    @SerializedName("origin")
    private String origin;
    @SerializedName("sourceName")
    private String sourceName;
    /**
     * payAmount is a double, so a missing key reads as 0.0 rather than null, and sums of amounts
     * can carry binary rounding.
     */
    @SerializedName("payAmount")
    private double payAmount;

    public static OrderBean objectFromData(String str) {

        return new Gson().fromJson(str, OrderBean.class);
    }

    public String getTitle() {
        return title;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public String getNum() {
        return num;
    }

    public String getStatus() {
        return status;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public void setOrderTime(String orderTime) {
        this.orderTime = orderTime;
    }

    public String getCloseTime() {
        return closeTime;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public String getOrigin() {
        return origin;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    /**
     * sourceName has a setter but no getter, so within this class it can only be written.
     */
    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public double getPayAmount() {
        return payAmount;
    }

    public void setPayAmount(double payAmount) {
        this.payAmount = payAmount;
    }
}
