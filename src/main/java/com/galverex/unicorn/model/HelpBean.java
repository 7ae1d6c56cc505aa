package com.galverex.unicorn.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 帮助/说明条目（DescriptionList 行）。content is the http address of the page that opens on a tap.
 */
public class HelpBean {

    @SerializedName("id")
    private String id;
    @SerializedName("title")
    private String title;
    @SerializedName("content")
    private String content;

    public static List<HelpBean> arrayFromData(String str) {

        Type listType = new TypeToken<ArrayList<HelpBean>>() {
        }.getType();

        return new Gson().fromJson(str, listType);
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Never null ("" when absent): the caller calls contains() on it.
     */
    public String getContent() {
        return content == null ? "" : content;
    }
}
