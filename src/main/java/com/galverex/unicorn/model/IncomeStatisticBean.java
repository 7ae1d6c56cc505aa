/*
 * Holds one year's income total and its per-month totals, read from JSON by Gson. The
 * MonthStatistic array binds to the nested MonthStatisticBean list through the field's generic
 * type, so one objectFromData call fills both levels; arrayFromData does the same for a JSON array
 * of years. yearTotal is read as sent and is not summed from the months here.
 */
package com.galverex.unicorn.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class IncomeStatisticBean {

    /**
     * YearNum : 2017
     * YearTotal : 25082.8
     * MonthStatistic : [{"MonthNum":3,"MonTotal":10838.8},{"MonthNum":4,"MonTotal":14244}]
     */

    @SerializedName("YearNum")
    private int yearNum;
    @SerializedName("YearTotal")
    private double yearTotal;
    /**
     * Stays null when the key is absent. For the sample above it holds two entries: month 3 with
     * 10838.8 and month 4 with 14244.0.
     */
    @SerializedName("MonthStatistic")
    private List<MonthStatisticBean> monthList;

    public static IncomeStatisticBean objectFromData(String str) {

        return new Gson().fromJson(str, IncomeStatisticBean.class);
    }

    public static List<IncomeStatisticBean> arrayFromData(String str) {

        Type listType = new TypeToken<ArrayList<IncomeStatisticBean>>() {
        }.getType();

        return new Gson().fromJson(str, listType);
    }

    public int getYearNum() {
        return yearNum;
    }

    public void setYearNum(int yearNum) {
        this.yearNum = yearNum;
    }

    public double getYearTotal() {
        return yearTotal;
    }

    public void setYearTotal(double yearTotal) {
        this.yearTotal = yearTotal;
    }

    public List<MonthStatisticBean> getMonthList() {
        return monthList;
    }

    public void setMonthList(List<MonthStatisticBean> monthList) {
        this.monthList = monthList;
    }

    /**
     * Static, so Gson can build it without an enclosing IncomeStatisticBean; its own parse methods
     * handle a month object or array separately.
     */
    public static class MonthStatisticBean {
        /**
         * MonthNum : 3
         * MonTotal : 10838.8
         */

        @SerializedName("MonthNum")
        private int monthNum;
        @SerializedName("MonTotal")
        private double monthTotal;

        public static MonthStatisticBean objectFromData(String str) {

            return new Gson().fromJson(str, MonthStatisticBean.class);
        }

        public static List<MonthStatisticBean> arrayMonthStatisticBeanFromData(String str) {

            Type listType = new TypeToken<ArrayList<MonthStatisticBean>>() {
            }.getType();

            return new Gson().fromJson(str, listType);
        }

        public int getMonthNum() {
            return monthNum;
        }

        public void setMonthNum(int monthNum) {
            this.monthNum = monthNum;
        }

        public double getMonthTotal() {
            return monthTotal;
        }

        public void setMonthTotal(double monthTotal) {
            this.monthTotal = monthTotal;
        }
    }
}
