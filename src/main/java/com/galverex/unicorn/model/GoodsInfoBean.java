/*
 * Parses one conversion result with Gson through objectFromData and exposes it read-only, with the
 * nested ShopBean holding the shop link.
 */
package com.galverex.unicorn.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * 淘宝客转链结果：TbkItemConvertUrl 返回的 D 对象。shop is absent (null) when the goods have no shop
 * link.
 */
public class GoodsInfoBean {

    /**
     * 淘口令
     */
    @SerializedName("tpwd")
    private String tpwd;
    @SerializedName("coupon_url")
    private String coupon_url;
    @SerializedName("short_url")
    private String short_url;
    /**
     * 分享文案
     */
    @SerializedName("sharewrite")
    private String sharewrite;
    @SerializedName("shop")
    private ShopBean shop;

    public static GoodsInfoBean objectFromData(String str) {

        // Null or empty input gives null, and malformed JSON throws Gson's JsonSyntaxException.
        return new Gson().fromJson(str, GoodsInfoBean.class);
    }

    public String getTpwd() {
        return tpwd;
    }

    public String getCoupon_url() {
        return coupon_url;
    }

    public String getShort_url() {
        return short_url;
    }

    public String getSharewrite() {
        return sharewrite;
    }

    public ShopBean getShop() {
        return shop;
    }

    /**
     * 店铺链接
     */
    public static class ShopBean {

        /**
         * Because ShopBean is static, Gson can build it without an outer GoodsInfoBean instance.
         * clickUrl stays null if its key is missing.
         */
        @SerializedName("clickUrl")
        private String clickUrl;

        public String getClickUrl() {
            return clickUrl;
        }
    }
}
