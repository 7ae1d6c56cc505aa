package com.galverex.unicorn.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 地区树（AgentRegionList）：省 → 市 → 区县。childList holds the next level (null at a leaf); apply
 * tells whether the region can still be applied for.
 */
public class RegionBean {

    @SerializedName("regionId")
    private int regionId;
    @SerializedName("name")
    private String name;
    @SerializedName("apply")
    private boolean apply;
    @SerializedName("childList")
    private List<RegionBean> childList;

    public static List<RegionBean> arrayFromData(String str) {

        Type listType = new TypeToken<ArrayList<RegionBean>>() {
        }.getType();

        return new Gson().fromJson(str, listType);
    }

    public int getRegionId() {
        return regionId;
    }

    public String getName() {
        return name;
    }

    public boolean isApply() {
        return apply;
    }

    public List<RegionBean> getChildList() {
        return childList;
    }

    /**
     * Worked out from childList, so a level is only opened when there are children to show.
     */
    public boolean hasChild() {
        return childList != null && !childList.isEmpty();
    }
}
