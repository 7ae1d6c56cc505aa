package com.galverex.unicorn.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * "我的"页工具菜单项（GetSysCfgListApp2 中 myType 为 "2" 的 value）。type "1" = 网页（url 为地址），
 * otherwise url holds the menu key, e.g. menu_history.
 */
public class MineUtilsBean {

    @SerializedName("name")
    private String name;
    @SerializedName("icon")
    private String icon;
    @SerializedName("url")
    private String url;
    @SerializedName("type")
    private String type;

    public static MineUtilsBean objectFromData(String str) {

        return new Gson().fromJson(str, MineUtilsBean.class);
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getUrl() {
        return url;
    }

    public String getType() {
        return type;
    }
}
