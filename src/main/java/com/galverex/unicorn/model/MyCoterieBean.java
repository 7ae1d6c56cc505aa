/*
 * Holds one JSON response parsed by Gson. It has top-level role, date and apply fields, a nested
 * TeamMateBean of counts, and three parallel income blocks read from the keys "MyIncome",
 * "MyIncome2" and "MyIncome7". Callers pass a JSON string to objectFromData or arrayFromData, and
 * Gson fills the fields by reflection without calling the setters. The outer class and all three
 * nested income classes implement Serializable, so a filled instance, with its income blocks and
 * team counts, can go through Java serialization as one graph. No method depends on call order,
 * and instances share no state.
 */
package com.galverex.unicorn.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class MyCoterieBean implements Serializable {


    /**
     * This value is a String, while each nested income block has its own historyAmount as a
     * double. They come from different JSON objects, and this class never combines them.
     */
    @SerializedName("historyAmount")
    private String historyAmount;
    @SerializedName("Date")
    private String Date;
    @SerializedName("MyTeamMates")
    private TeamMateBean MyTeamMates;
    @SerializedName("Role")
    private String Role;
    @SerializedName("RoleName")
    private String RoleName;
    /**
     * As a primitive int, this field stays 0 when the key is missing or JSON null, because Gson
     * skips assigning null to primitives. A real 0 and an absent key therefore look the same.
     */
    @SerializedName("ApplyState")
    private int ApplyState;
    /**
     * The income fields have lower-case Java names but map to the capitalised keys in the
     * annotations. Each block is null when its key is absent, so check it before reading its
     * amounts.
     */
    @SerializedName("MyIncome")
    private MyIncome myIncome;
    @SerializedName("MyIncome2")
    private MyIncome2 myIncome2;
    @SerializedName("MyIncome7")
    private MyIncome7 myIncome7;


    /**
     * Parses a single JSON object, and a null input yields null. Malformed JSON makes Gson throw
     * JsonSyntaxException rather than return a partly filled bean.
     */
    public static MyCoterieBean objectFromData(String str) {

        return new Gson().fromJson(str, MyCoterieBean.class);
    }

    public static List<MyCoterieBean> arrayFromData(String str) {

        // The anonymous TypeToken subclass keeps the element type at run time. Without it, Gson
        // would build generic map objects for each element instead of MyCoterieBean instances.
        Type listType = new TypeToken<ArrayList<MyCoterieBean>>() {
        }.getType();

        return new Gson().fromJson(str, listType);
    }

    public void setHistoryAmount(String historyAmount) {
        this.historyAmount = historyAmount;
    }

    public String getHistoryAmount() {
        return historyAmount;
    }

    public void setDate(String Date) {
        this.Date = Date;
    }

    public String getDate() {
        return Date;
    }

    /**
     * Stores the reference as given, so later changes to the passed TeamMateBean show through
     * getMyTeamMates.
     */
    public void setMyTeamMates(TeamMateBean MyTeamMates) {
        this.MyTeamMates = MyTeamMates;
    }

    public TeamMateBean getMyTeamMates() {
        return MyTeamMates;
    }

    public void setRole(String Role) {
        this.Role = Role;
    }

    public String getRole() {
        return Role;
    }

    public void setRoleName(String RoleName) {
        this.RoleName = RoleName;
    }

    public String getRoleName() {
        return RoleName;
    }

    public void setApplyState(int ApplyState) {
        this.ApplyState = ApplyState;
    }

    public int getApplyState() {
        return ApplyState;
    }

    public void setMyIncome(MyIncome myIncome) {
        this.myIncome = myIncome;
    }

    public MyIncome getMyIncome() {
        return myIncome;
    }


    public MyIncome2 getMyIncome2() {
        return myIncome2;
    }

    public void setMyIncome2(MyIncome2 myIncome2) {
        this.myIncome2 = myIncome2;
    }

    public MyIncome7 getMyIncome7() {
        return myIncome7;
    }

    public void setMyIncome7(MyIncome7 myIncome7) {
        this.myIncome7 = myIncome7;
    }

    public static class MyIncome7 implements Serializable {


        /**
         * The capital M must match the JSON key exactly, because Gson compares keys
         * case-sensitively. A key written as membersCount7 would not match, and this field would
         * stay 0.
         */
        private int MembersCount7;
        private double historyAmount;

        private int todayOrderCount7;
        private double todayEstimate7;
        private double thisMonthEstimate;
        private double thisAllEstimate;
        private double lastMonthIncome;
        private int refundCount;
        private double refundAmount;

        /**
         * Only a key named thisMonthIncome7 fills this field. A plain thisMonthIncome inside the
         * MyIncome7 object is ignored.
         */
        private double thisMonthIncome7;
        private double thisMonthRefundAmount;
        private int thisMonthRefundCount;


        public double getHistoryAmount() {
            return historyAmount;
        }

        public void setHistoryAmount(double historyAmount) {
            this.historyAmount = historyAmount;
        }


        public int getTodayOrderCount7() {
            return todayOrderCount7;
        }

        public void setTodayOrderCount7(int todayOrderCount7) {
            this.todayOrderCount7 = todayOrderCount7;
        }

        public double getTodayEstimate7() {
            return todayEstimate7;
        }

        public void setTodayEstimate7(double todayEstimate7) {
            this.todayEstimate7 = todayEstimate7;
        }

        public double getThisMonthEstimate() {
            return thisMonthEstimate;
        }

        public void setThisMonthEstimate(double thisMonthEstimate) {
            this.thisMonthEstimate = thisMonthEstimate;
        }

        public double getThisAllEstimate() {
            return thisAllEstimate;
        }

        public void setThisAllEstimate(double thisAllEstimate) {
            this.thisAllEstimate = thisAllEstimate;
        }

        public double getLastMonthIncome() {
            return lastMonthIncome;
        }

        public void setLastMonthIncome(double lastMonthIncome) {
            this.lastMonthIncome = lastMonthIncome;
        }

        public int getRefundCount() {
            return refundCount;
        }

        public void setRefundCount(int refundCount) {
            this.refundCount = refundCount;
        }

        public double getRefundAmount() {
            return refundAmount;
        }

        public void setRefundAmount(double refundAmount) {
            this.refundAmount = refundAmount;
        }

        public int getMembersCount7() {
            return MembersCount7;
        }

        public void setMembersCount7(int MembersCount7) {
            this.MembersCount7 = MembersCount7;
        }

        public double getThisMonthIncome7() {
            return thisMonthIncome7;
        }

        public void setThisMonthIncome7(double thisMonthIncome7) {
            this.thisMonthIncome7 = thisMonthIncome7;
        }

        public double getThisMonthRefundAmount() {
            return thisMonthRefundAmount;
        }

        public void setThisMonthRefundAmount(double thisMonthRefundAmount) {
            this.thisMonthRefundAmount = thisMonthRefundAmount;
        }

        public int getThisMonthRefundCount() {
            return thisMonthRefundCount;
        }

        public void setThisMonthRefundCount(int thisMonthRefundCount) {
            this.thisMonthRefundCount = thisMonthRefundCount;
        }
    }
    /**
     * Same twelve-field layout as MyIncome7, with a 2 suffix on the four suffixed keys, read from
     * the "MyIncome2" object. For example, {"MembersCount2":5,"todayEstimate2":1.5} gives
     * getMembersCount2() 5 and getTodayEstimate2() 1.5, and every other field stays 0 or 0.0.
     */
    public static class MyIncome2 implements Serializable {


        /**
         * Shared names such as historyAmount and refundCount are declared separately in each
         * income class. The three classes have no common supertype, so code that handles all three
         * must call each class's own getters.
         */
        private int MembersCount2;
        private double historyAmount;

        private int todayOrderCount2;
        private double todayEstimate2;
        private double thisMonthEstimate;
        private double thisAllEstimate;
        private double lastMonthIncome;
        private int refundCount;
        private double refundAmount;

        private double thisMonthIncome2;
        private double thisMonthRefundAmount;
        private int thisMonthRefundCount;


        public double getHistoryAmount() {
            return historyAmount;
        }

        public void setHistoryAmount(double historyAmount) {
            this.historyAmount = historyAmount;
        }


        public int getTodayOrderCount2() {
            return todayOrderCount2;
        }

        public void setTodayOrderCount2(int todayOrderCount2) {
            this.todayOrderCount2 = todayOrderCount2;
        }

        public double getTodayEstimate2() {
            return todayEstimate2;
        }

        public void setTodayEstimate2(double todayEstimate2) {
            this.todayEstimate2 = todayEstimate2;
        }

        public double getThisMonthEstimate() {
            return thisMonthEstimate;
        }

        public void setThisMonthEstimate(double thisMonthEstimate) {
            this.thisMonthEstimate = thisMonthEstimate;
        }

        public double getThisAllEstimate() {
            return thisAllEstimate;
        }

        public void setThisAllEstimate(double thisAllEstimate) {
            this.thisAllEstimate = thisAllEstimate;
        }

        public double getLastMonthIncome() {
            return lastMonthIncome;
        }

        public void setLastMonthIncome(double lastMonthIncome) {
            this.lastMonthIncome = lastMonthIncome;
        }

        public int getRefundCount() {
            return refundCount;
        }

        public void setRefundCount(int refundCount) {
            this.refundCount = refundCount;
        }

        public double getRefundAmount() {
            return refundAmount;
        }

        public void setRefundAmount(double refundAmount) {
            this.refundAmount = refundAmount;
        }

        public int getMembersCount2() {
            return MembersCount2;
        }

        public void setMembersCount2(int MembersCount2) {
            this.MembersCount2 = MembersCount2;
        }

        public double getThisMonthIncome2() {
            return thisMonthIncome2;
        }

        public void setThisMonthIncome2(double thisMonthIncome2) {
            this.thisMonthIncome2 = thisMonthIncome2;
        }

        public double getThisMonthRefundAmount() {
            return thisMonthRefundAmount;
        }

        public void setThisMonthRefundAmount(double thisMonthRefundAmount) {
            this.thisMonthRefundAmount = thisMonthRefundAmount;
        }

        public int getThisMonthRefundCount() {
            return thisMonthRefundCount;
        }

        public void setThisMonthRefundCount(int thisMonthRefundCount) {
            this.thisMonthRefundCount = thisMonthRefundCount;
        }
    }

    /**
     * The unsuffixed variant, read from the "MyIncome" object. Its four varying fields map to the
     * keys MembersCount, todayOrderCount, todayEstimate and thisMonthIncome, alongside the eight
     * shared names.
     */
    public static class MyIncome implements Serializable {


        private int MembersCount;
        private double historyAmount;

        private int todayOrderCount;
        private double todayEstimate;
        private double thisMonthEstimate;
        private double thisAllEstimate;
        private double lastMonthIncome;
        private int refundCount;
        private double refundAmount;

        private double thisMonthIncome;
        private double thisMonthRefundAmount;
        private int thisMonthRefundCount;


        public void setHistoryAmount(double historyAmount) {
            this.historyAmount = historyAmount;
        }


        public void setTodayOrderCount(int todayOrderCount) {
            this.todayOrderCount = todayOrderCount;
        }

        public void setTodayEstimate(double todayEstimate) {
            this.todayEstimate = todayEstimate;
        }

        public void setThisMonthEstimate(double thisMonthEstimate) {
            this.thisMonthEstimate = thisMonthEstimate;
        }

        public void setThisAllEstimate(double thisAllEstimate) {
            this.thisAllEstimate = thisAllEstimate;
        }

        public void setLastMonthIncome(double lastMonthIncome) {
            this.lastMonthIncome = lastMonthIncome;
        }

        public void setRefundCount(int refundCount) {
            this.refundCount = refundCount;
        }

        public void setRefundAmount(double refundAmount) {
            this.refundAmount = refundAmount;
        }

        public double getLastMonthIncome() {
            return lastMonthIncome;
        }

        public double getThisAllEstimate() {
            return thisAllEstimate;
        }

        public double getThisMonthEstimate() {
            return thisMonthEstimate;
        }

        public double getTodayEstimate() {
            return todayEstimate;
        }

        public double getHistoryAmount() {
            return historyAmount;
        }

        public double getRefundAmount() {
            return refundAmount;
        }

        public int getTodayOrderCount() {
            return todayOrderCount;
        }

        public int getRefundCount() {
            return refundCount;
        }

        public int getMembersCount() {
            return MembersCount;
        }


        /**
         * The parameter differs from the field only in case, so the assignment needs no this.
         * prefix. Gson never calls this setter when parsing.
         */
        public void setMembersCount(int membersCount) {
            MembersCount = membersCount;
        }

        public double getThisMonthIncome() {
            return thisMonthIncome;
        }

        public void setThisMonthIncome(double thisMonthIncome) {
            this.thisMonthIncome = thisMonthIncome;
        }

        public double getThisMonthRefundAmount() {
            return thisMonthRefundAmount;
        }

        public void setThisMonthRefundAmount(double thisMonthRefundAmount) {
            this.thisMonthRefundAmount = thisMonthRefundAmount;
        }

        public int getThisMonthRefundCount() {
            return thisMonthRefundCount;
        }

        public void setThisMonthRefundCount(int thisMonthRefundCount) {
            this.thisMonthRefundCount = thisMonthRefundCount;
        }
    }
}
