/*
 * Parses a WeChat user profile with Gson and exposes it read-only. It implements Serializable so
 * it can travel as an Intent extra. Every field is a String or an int, and both are serialisable.
 */
package com.galverex.unicorn.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 微信用户信息（GetWechatUser）。Serializable: passed to RegisterByWeChatActivity as extra "bean".
 */
public class WeChatUserInfo implements Serializable {

    @SerializedName("openId")
    private String openId;
    @SerializedName("unionid")
    private String unionid;
    @SerializedName("nickName")
    private String nickName;
    @SerializedName("headImgUrl")
    private String headImgUrl;
    /**
     * sex is the raw numeric code from the response and is not mapped to text here.
     */
    @SerializedName("sex")
    private int sex;

    public static WeChatUserInfo objectFromData(String str) {

        return new Gson().fromJson(str, WeChatUserInfo.class);
    }

    public String getOpenId() {
        return openId;
    }

    public String getUnionid() {
        return unionid;
    }

    public String getNickName() {
        return nickName;
    }

    public String getHeadImgUrl() {
        return headImgUrl;
    }

    public int getSex() {
        return sex;
    }
}
