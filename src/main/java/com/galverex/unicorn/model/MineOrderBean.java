/*
 * Parses one menu item from a JSON string with Gson and exposes its name, icon and url read-only;
 * there are no setters, so an item stays as parsed.
 */
package com.galverex.unicorn.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * "我的"页订单菜单项（GetSysCfgListApp2 中 myType 为 "1" 的 value）。url holds the menu key, e.g.
 * menu_taobao_order.
 */
public class MineOrderBean {

    @SerializedName("name")
    private String name;
    @SerializedName("icon")
    private String icon;
    @SerializedName("url")
    private String url;

    /**
     * A key absent from the JSON leaves its field null.
     */
    public static MineOrderBean objectFromData(String str) {

        return new Gson().fromJson(str, MineOrderBean.class);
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
}
