package com.galverex.unicorn.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * 菜单配置项：GetSysCfgListApp / GetSysCfgListApp2 每项的 "value" JSON 字符串。
 * <p>
 * sign : 1 banner, 2 classify, 3 single image, 4 five grid (home)
 * type : "0" = 搜索(pack), "1" = 链接(url)
 * <p>
 * HomeFragment caches lists of these with Gson, so every field is a plain Gson field.
 */
public class MenuBean {

    @SerializedName("name")
    private String name;
    @SerializedName("icon")
    private String icon;
    @SerializedName("url")
    private String url;
    @SerializedName("type")
    private String type;
    @SerializedName("sign")
    private int sign;
    @SerializedName("pack")
    private String pack;
    @SerializedName("activityId")
    private String activityId;
    /**
     * Comes from outside the "value" string (set by setRemark).
     */
    @SerializedName("remark")
    private String remark;

    public MenuBean() {
    }

    public static MenuBean objectFromData(String str) {

        return new Gson().fromJson(str, MenuBean.class);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public int getSign() {
        return sign;
    }

    public String getPack() {
        return pack;
    }

    public String getActivityId() {
        return activityId;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
