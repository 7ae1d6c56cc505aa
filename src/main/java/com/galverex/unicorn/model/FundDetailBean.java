/*
 * Holds one row of fund detail read by Gson, either alone or from a JSON array. The sample above
 * shows two row shapes that share this class. One is a dated income summary using datetime,
 * Income, amount and dtt. The other is an order row using Refund, orderdtt, ordernum, origin,
 * orderTypeName, stateName and type. Keys absent from a row leave their fields null or 0, so
 * callers should read only the fields their row shape carries.
 */
package com.galverex.unicorn.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class FundDetailBean {
    /**
     * datetime : 06日
     * Income : 456
     * amount : 合计1225
     * dtt :
     * <p>
     * datetime : 03月：
     * Refund : 115.06
     * orderdtt : 2017-01-02 00:00
     * orderdttStr :
     * ordernum : 订单编号：304811700725229974
     * origin : （复购返现）1/2
     * orderTypeName : 账单
     * stateName : 一个月
     * type : 1
     */

    @SerializedName("datetime")
    private String datetime;
    /**
     * The key is capitalised and Gson matches names exactly, so a lowercase "income" key would
     * leave this at 0.0.
     */
    @SerializedName("Income")
    private double Income;
    /**
     * Kept as a string because, as the sample shows, the value may carry text around the number.
     */
    @SerializedName("amount")
    private String amount;
    @SerializedName("dtt")
    private String dtt;

    @SerializedName("orderdtt")
    private String orderdtt;
    @SerializedName("buyer")
    private String buyer;
    @SerializedName("orderdttStr")
    private String orderdttStr;
    @SerializedName("ordernum")
    private String ordernum;
    @SerializedName("origin")
    private String origin;
    @SerializedName("orderTypeName")
    private String orderTypeName;
    @SerializedName("stateName")
    private String stateName;
    @SerializedName("type")
    private int type;
    @SerializedName("nick")
    private String nick;

    public static FundDetailBean objectFromData(String str) {

        return new Gson().fromJson(str, FundDetailBean.class);
    }

    /**
     * Like objectFromData, this builds a new Gson on each call. The TypeToken carries
     * ArrayList<FundDetailBean>, so elements are built as this class, and null or empty input
     * returns null.
     */
    public static List<FundDetailBean> arrayFromData(String str) {

        Type listType = new TypeToken<ArrayList<FundDetailBean>>() {
        }.getType();

        return new Gson().fromJson(str, listType);
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public double getIncome() {
        return Income;
    }

    public void setIncome(double Income) {
        this.Income = Income;
    }

    /**
     * Declared after the accessors above; Gson binds fields by reflection, so where a field sits
     * in the class does not affect parsing.
     */
    @SerializedName("Refund")
    private double Refund;

    public void setRefund(double Refund) {
        this.Refund = Refund;
    }

    public double getRefund() {
        return Refund;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getAmount() {
        return amount;
    }

    public void setOrderdtt(String orderdtt) {
        this.orderdtt = orderdtt;
    }

    public String getOrderdtt() {
        return orderdtt;
    }

    public String getBuyer() {
        return buyer;
    }

    public String getOrderdttStr() {
        return orderdttStr;
    }

    public String getOrdernum() {
        return ordernum;
    }

    public String getOrigin() {
        return origin;
    }

    public String getOrderTypeName() {
        return orderTypeName;
    }

    public String getStateName() {
        return stateName;
    }


    public void setBuyer(String buyer) {
        this.buyer = buyer;
    }

    public void setOrderdttStr(String orderdttStr) {
        this.orderdttStr = orderdttStr;
    }

    public void setOrdernum(String ordernum) {
        this.ordernum = ordernum;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public void setOrderTypeName(String orderTypeName) {
        this.orderTypeName = orderTypeName;
    }

    public void setStateName(String stateName) {
        this.stateName = stateName;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getNick() {
        return nick;
    }

    public String getDtt() {
        return dtt;
    }

    public void setDtt(String dtt) {
        this.dtt = dtt;
    }
}
