/*
 * Carries one goods-and-coupon record from the server, parsed in bulk by arrayFromData or filled
 * through the setters when rows are built by hand. Most members are plain field access, but the
 * price and sales getters add fallbacks and never return null or empty text. getCurrentPrice falls
 * back to getPrePrice, which falls back to afterCouponPrice, so a row with neither price string
 * still shows a value worked out from price and amount.
 */
package com.galverex.unicorn.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 商品/优惠券（淘宝、天猫、拼多多、京东）。Serializable: it travels between screens in intents and
 * bundles ("coupon_bean", "CouponData").
 * <p>
 * origin : TaoBao / Tmall / PinDuoDuo / JDCOM
 * type : "优惠" = 无券
 * price : 原价, amount : 券面额, prePrice / currentPrice : 券后价
 */
public class CouponBean implements Serializable {

    @SerializedName("id")
    private String id;
    @SerializedName("name")
    private String name;
    @SerializedName("origin")
    private String origin;
    @SerializedName("type")
    private String type;
    @SerializedName("pictureUrl")
    private String pictureUrl;
    @SerializedName("shop")
    private String shop;
    /**
     * shopid is read as a double, so a numeric id such as 123 is held as 123.0.
     */
    @SerializedName("shopid")
    private double shopid;
    @SerializedName("seller")
    private String seller;
    /**
     * price, amount and discount default to 0.0 when absent, and afterCouponPrice depends on price
     * and amount.
     */
    @SerializedName("price")
    private double price;
    @SerializedName("amount")
    private double amount;
    @SerializedName("discount")
    private double discount;
    /**
     * prePrice and currentPrice arrive as text and may be missing, and their getters fill the gap.
     */
    @SerializedName("prePrice")
    private String prePrice;
    @SerializedName("currentPrice")
    private String currentPrice;
    @SerializedName("sales")
    private int sales;
    @SerializedName("salesString")
    private String salesString;
    @SerializedName("couponUrl")
    private String couponUrl;
    @SerializedName("detailUrl")
    private String detailUrl;
    /**
     * 优惠券 id（couponId 为空时使用）。
     */
    @SerializedName("coupon")
    private String coupon;
    /**
     * couponId and coupon are independent fields here, and no getter in this class chooses between
     * them.
     */
    @SerializedName("couponId")
    private String couponId;
    @SerializedName("couponToken")
    private String couponToken;
    @SerializedName("shareUrl")
    private String shareUrl;
    @SerializedName("shortUrl")
    private String shortUrl;
    @SerializedName("validstart")
    private String validstart;
    /**
     * validstart and validEnd are kept as the server's text, and nothing here parses or compares
     * them.
     */
    @SerializedName("validEnd")
    private String validEnd;
    /**
     * The commission and rate values are strings, stored and returned unchanged with no null
     * fallback.
     */
    @SerializedName("commissionRate")
    private String commissionRate;
    @SerializedName("shelfdtt")
    private String shelfdtt;
    @SerializedName("estimateCommission")
    private String estimateCommission;
    @SerializedName("maxCommission")
    private String maxCommission;
    @SerializedName("shareCommission")
    private String shareCommission;
    @SerializedName("outerCommission")
    private String outerCommission;
    @SerializedName("estimateRate")
    private String estimateRate;
    /**
     * 分享文案。
     */
    @SerializedName("sharewrite")
    private String sharewrite;

    /**
     * A TypeToken keeps the element type for Gson. Null or empty input yields null, and malformed
     * JSON throws JsonSyntaxException.
     */
    public static List<CouponBean> arrayFromData(String str) {

        Type listType = new TypeToken<ArrayList<CouponBean>>() {
        }.getType();

        return new Gson().fromJson(str, listType);
    }

    public String getId() {
        return id;
    }

    /**
     * The setters let hand-built rows be filled field by field, and values are stored as given
     * with no checks.
     */
    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOrigin() {
        return origin;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public String getShop() {
        return shop;
    }

    public void setShop(String shop) {
        this.shop = shop;
    }

    public double getShopid() {
        return shopid;
    }

    public void setShopid(double shopid) {
        this.shopid = shopid;
    }

    public String getSeller() {
        return seller;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public double getDiscount() {
        return discount;
    }

    public void setDiscount(double discount) {
        this.discount = discount;
    }

    /**
     * 券后价。Rows parsed by hand (PinDuoDuo search) carry no prePrice, so it is then worked out as
     * price - amount, with two decimals (e.g. "89.00").
     */
    public String getPrePrice() {
        // TextUtils.isEmpty treats both null and "" as missing, so an empty string from the server
        // also leads to the computed price.
        if (TextUtils.isEmpty(prePrice)) {
            return afterCouponPrice();
        }
        return prePrice;
    }

    /**
     * 券后价 for the list rows; falls back like getPrePrice.
     */
    public String getCurrentPrice() {
        // The fallback order is currentPrice, then prePrice, then the computed value. For example,
        // a null currentPrice and a prePrice of "79.9" return "79.9".
        if (TextUtils.isEmpty(currentPrice)) {
            return getPrePrice();
        }
        return currentPrice;
    }

    private String afterCouponPrice() {
        // A type of "优惠" means there is no coupon, so amount is not subtracted. With price 99 and
        // amount 10, type "优惠" gives 99, and any other type gives 89.
        double p = price - ("优惠".equals(type) ? 0 : amount);
        // This clamps at zero when the coupon is worth more than the price: price 5 with amount 10
        // gives -5, which is shown as "0.00".
        if (p < 0) {
            p = 0;
        }
        // Locale.US fixes the decimal point, so a device whose locale uses a comma still gets
        // "89.00" rather than "89,00". The value is rounded to two places.
        return String.format(Locale.US, "%.2f", p);
    }

    public int getSales() {
        return sales;
    }

    public void setSales(int sales) {
        this.sales = sales;
    }

    /**
     * 月销量文字，e.g. "1.2万"; without one from the server it is the plain number.
     */
    public String getSalesString() {
        // sales defaults to 0 when absent, so a row with neither field shows "0". A sales value of
        // 12000 with no salesString shows "12000", not a shortened form.
        if (TextUtils.isEmpty(salesString)) {
            return String.valueOf(sales);
        }
        return salesString;
    }

    public String getCouponUrl() {
        return couponUrl;
    }

    public void setCouponUrl(String couponUrl) {
        this.couponUrl = couponUrl;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public String getCoupon() {
        return coupon;
    }

    public String getCouponId() {
        return couponId;
    }

    public String getCouponToken() {
        return couponToken;
    }

    public void setCouponToken(String couponToken) {
        this.couponToken = couponToken;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShortUrl(String shortUrl) {
        this.shortUrl = shortUrl;
    }

    public String getValidstart() {
        return validstart;
    }

    public void setValidstart(String validstart) {
        this.validstart = validstart;
    }

    public String getValidEnd() {
        return validEnd;
    }

    public void setValidEnd(String validEnd) {
        this.validEnd = validEnd;
    }

    public String getCommissionRate() {
        return commissionRate;
    }

    public void setCommissionRate(String commissionRate) {
        this.commissionRate = commissionRate;
    }

    public String getShelfdtt() {
        return shelfdtt;
    }

    public void setShelfdtt(String shelfdtt) {
        this.shelfdtt = shelfdtt;
    }

    public String getEstimateCommission() {
        return estimateCommission;
    }

    public void setEstimateCommission(String estimateCommission) {
        this.estimateCommission = estimateCommission;
    }

    public String getMaxCommission() {
        return maxCommission;
    }

    public void setMaxCommission(String maxCommission) {
        this.maxCommission = maxCommission;
    }

    public String getShareCommission() {
        return shareCommission;
    }

    public void setShareCommission(String shareCommission) {
        this.shareCommission = shareCommission;
    }

    public void setOuterCommission(String outerCommission) {
        this.outerCommission = outerCommission;
    }

    public String getEstimateRate() {
        return estimateRate;
    }

    public String getSharewrite() {
        return sharewrite;
    }

    public void setSharewrite(String sharewrite) {
        this.sharewrite = sharewrite;
    }
}
