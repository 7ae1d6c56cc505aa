/*
 * Plain holder for one commodity's display fields, filled only through its setters; it has no JSON
 * annotations or parse methods. All six fields, prices and sales included, are strings, so the
 * caller does any number formatting or arithmetic.
 */
package com.galverex.unicorn.model;

public class CommodityBean {
    private String title;
    private String preferentialPrice;
    private String monthlySales;
    private String sourceIcon;
    private String icon;
    private String couponMoney;
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPreferentialPrice() {
        return preferentialPrice;
    }

    public void setPreferentialPrice(String preferentialPrice) {
        this.preferentialPrice = preferentialPrice;
    }

    public String getMonthlySales() {
        return monthlySales;
    }

    public void setMonthlySales(String monthlySales) {
        this.monthlySales = monthlySales;
    }

    public String getSourceIcon() {
        return sourceIcon;
    }

    public void setSourceIcon(String sourceIcon) {
        this.sourceIcon = sourceIcon;
    }

    /**
     * Leaves every field null until its setter is called.
     */
    public CommodityBean() {
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getCouponMoney() {
        return couponMoney;
    }

    public void setCouponMoney(String couponMoney) {
        this.couponMoney = couponMoney;
    }
}
