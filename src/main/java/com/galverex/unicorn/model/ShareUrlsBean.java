/*
 * Holds a set of URL strings read from one JSON object by Gson. These are a general url and a
 * short url, plus pdd and wechat variants that each come in a long and a short form. Instances
 * come from objectFromData or arrayFromData. Every field is independent, and any key missing from
 * the JSON stays null.
 */
package com.galverex.unicorn.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ShareUrlsBean {

    @SerializedName("url")
    private String url;
    @SerializedName("pddShortUrl")
    private String pddShortUrl;
    @SerializedName("pddUrl")
    private String pddUrl;
    @SerializedName("wechatShortUrl")
    private String wechatShortUrl;
    @SerializedName("wechatUrl")
    private String wechatUrl;
    /**
     * This field alone has a capitalised key, ShortUrl, while the other five keys start
     * lower-case. Gson matches keys case-sensitively, so a shortUrl key in the JSON would not fill
     * it.
     */
    @SerializedName("ShortUrl")
    private String ShortUrl;

    public static ShareUrlsBean objectFromData(String str) {

        return new Gson().fromJson(str, ShareUrlsBean.class);
    }

    /**
     * The TypeToken keeps the element type, so the result is a list of ShareUrlsBean. A null input
     * yields null.
     */
    public static List<ShareUrlsBean> arrayFromData(String str) {

        Type listType = new TypeToken<ArrayList<ShareUrlsBean>>() {
        }.getType();

        return new Gson().fromJson(str, listType);
    }

    public String getUrl() {
        return url;
    }

    public String getPddShortUrl() {
        return pddShortUrl;
    }

    public String getPddUrl() {
        return pddUrl;
    }

    public String getWechatShortUrl() {
        return wechatShortUrl;
    }

    public String getWechatUrl() {
        return wechatUrl;
    }

    public String getShortUrl() {
        return ShortUrl;
    }

    public void setPddShortUrl(String pddShortUrl) {
        this.pddShortUrl = pddShortUrl;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setPddUrl(String pddUrl) {
        this.pddUrl = pddUrl;
    }

    public void setWechatShortUrl(String wechatShortUrl) {
        this.wechatShortUrl = wechatShortUrl;
    }

    public void setWechatUrl(String wechatUrl) {
        this.wechatUrl = wechatUrl;
    }

    public void setShortUrl(String ShortUrl) {
        this.ShortUrl = ShortUrl;
    }
}
