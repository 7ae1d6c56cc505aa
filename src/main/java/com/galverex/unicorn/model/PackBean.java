/*
 * Describes a tree parsed from JSON by Gson, in which each node holds a pack string, a name and a
 * childList of further PackBean nodes. Gson builds the nested nodes recursively, to whatever depth
 * the input has.
 */
package com.galverex.unicorn.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class PackBean {

    @SerializedName("pack")
    private String pack;
    @SerializedName("name")
    private String name;
    /**
     * A node whose JSON has no childList key gets null here, not an empty list. Code walking the
     * tree needs a null check at every level.
     */
    @SerializedName("childList")
    private List<PackBean> childList;

    public static PackBean objectFromData(String str) {

        return new Gson().fromJson(str, PackBean.class);
    }

    public static List<PackBean> arrayFromData(String str) {

        Type listType = new TypeToken<ArrayList<PackBean>>() {
        }.getType();

        return new Gson().fromJson(str, listType);
    }

    public String getPack() {
        return pack;
    }

    public void setPack(String pack) {
        this.pack = pack;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<PackBean> getChildList() {
        return childList;
    }

    public void setChildList(List<PackBean> childList) {
        this.childList = childList;
    }

}
