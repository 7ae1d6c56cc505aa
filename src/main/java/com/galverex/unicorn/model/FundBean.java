/*
 * Holds a set of order, income, refund and rebate figures read by Gson, with objectFromData for
 * one JSON object and arrayFromData for a JSON array. Each parse builds a new default Gson, and
 * fields bind by their @SerializedName keys, which match the field names. Getters and setters are
 * plain, and no figure is derived from another, so every total comes only from the JSON.
 * Implementing Serializable lets the whole record go through Java serialization, which works
 * because every field is a primitive.
 */
package com.galverex.unicorn.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class FundBean implements Serializable {
    /**
     * todayOrderCount : 2260
     * todayEstimate : 76810
     * thisMonthEstimate : 190539
     * thisAllEstimate : 1516057.17
     * buyerAmount : 3022133.95
     * deposit : 1233.41
     * withdrawAmount : 1230050.0
     * refundCount : 929
     * refundAmount : 31786.78
     * estimateRebate : 890726.25
     * totalRebate : 433772.95
     * historyAmount : 2088361.16
     */

    @SerializedName("todayOrderCount")
    private int todayOrderCount;
    @SerializedName("todayEstimate")
    private double todayEstimate;
    /**
     * This and the other amounts are doubles, so a JSON integer such as the sample's 190539 reads
     * as 190539.0.
     */
    @SerializedName("thisMonthEstimate")
    private double thisMonthEstimate;
    /**
     * The sample above has no thisMonthIncome or lastMonthIncome key. When a response omits either
     * one, or any other figure, the field stays 0.0, the same as a real zero.
     */
    @SerializedName("thisMonthIncome")
    private double thisMonthIncome;

    @SerializedName("lastMonthIncome")
    private double lastMonthIncome;
    @SerializedName("thisAllEstimate")
    private double thisAllEstimate;
    @SerializedName("buyerAmount")
    private double buyerAmount;
    @SerializedName("deposit")
    private double deposit;
    @SerializedName("withdrawAmount")
    private double withdrawAmount;
    @SerializedName("refundCount")
    private int refundCount;
    @SerializedName("refundAmount")
    private double refundAmount;
    @SerializedName("estimateRebate")
    private double estimateRebate;
    @SerializedName("totalRebate")
    private double totalRebate;
    @SerializedName("historyAmount")
    private double historyAmount;

    /**
     * Returns null for null or empty input, and lets Gson's JsonSyntaxException propagate on
     * malformed JSON instead of returning a partial object.
     */
    public static FundBean objectFromData(String str) {

        return new Gson().fromJson(str, FundBean.class);
    }

    public static List<FundBean> arrayFromData(String str) {

        // The TypeToken subclass keeps ArrayList<FundBean> as the target type despite erasure, so
        // each array element becomes a FundBean; an input array of two objects yields a list of
        // two.
        Type listType = new TypeToken<ArrayList<FundBean>>() {
        }.getType();

        return new Gson().fromJson(str, listType);
    }

    public void setHistoryAmount(double historyAmount) {
        this.historyAmount = historyAmount;
    }

    public double getHistoryAmount() {
        return historyAmount;
    }

    public void setBuyerAmount(double buyerAmount) {
        this.buyerAmount = buyerAmount;
    }

    public double getBuyerAmount() {
        return buyerAmount;
    }

    public void setWithdrawAmount(double withdrawAmount) {
        this.withdrawAmount = withdrawAmount;
    }

    public double getWithdrawAmount() {
        return withdrawAmount;
    }

    public void setTodayOrderCount(int todayOrderCount) {
        this.todayOrderCount = todayOrderCount;
    }

    public int getTodayOrderCount() {
        return todayOrderCount;
    }

    public void setTodayEstimate(double todayEstimate) {
        this.todayEstimate = todayEstimate;
    }

    public double getTodayEstimate() {
        return todayEstimate;
    }

    public void setThisMonthEstimate(double thisMonthEstimate) {
        this.thisMonthEstimate = thisMonthEstimate;
    }

    public double getThisMonthEstimate() {
        return thisMonthEstimate;
    }

    public void setThisAllEstimate(double thisAllEstimate) {
        this.thisAllEstimate = thisAllEstimate;
    }

    public double getThisAllEstimate() {
        return thisAllEstimate;
    }

    public void setLastMonthIncome(double lastMonthIncome) {
        this.lastMonthIncome = lastMonthIncome;
    }

    public double getLastMonthIncome() {
        return lastMonthIncome;
    }

    public void setDeposit(double deposit) {
        this.deposit = deposit;
    }

    public double getDeposit() {
        return deposit;
    }

    public void setRefundCount(int refundCount) {
        this.refundCount = refundCount;
    }

    public int getRefundCount() {
        return refundCount;
    }

    public void setRefundAmount(double refundAmount) {
        this.refundAmount = refundAmount;
    }

    public double getRefundAmount() {
        return refundAmount;
    }

    public void setEstimateRebate(double estimateRebate) {
        this.estimateRebate = estimateRebate;
    }

    public double getEstimateRebate() {
        return estimateRebate;
    }

    public void setTotalRebate(double totalRebate) {
        this.totalRebate = totalRebate;
    }

    public double getTotalRebate() {
        return totalRebate;
    }

    public double getThisMonthIncome() {
        return thisMonthIncome;
    }

    public void setThisMonthIncome(double thisMonthIncome) {
        this.thisMonthIncome = thisMonthIncome;
    }
}
