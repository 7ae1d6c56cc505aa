/*
 * Holds one message parsed by Gson, either a single object through objectFromData or a whole list
 * through arrayFromData. The read flag is the only field with a setter, so it is the only value
 * code can change after parsing; every other field keeps what the JSON held.
 */
package com.galverex.unicorn.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 消息（MessageGetList 行, MessageGetContent）。id is a string: it is passed on as extra "gid".
 */
public class MessageBean {

    @SerializedName("id")
    private String id;
    @SerializedName("title")
    private String title;
    @SerializedName("time")
    private String time;
    @SerializedName("type")
    private String type;
    @SerializedName("content")
    private String content;
    /**
     * 是否已读
     */
    @SerializedName("read")
    private boolean read;

    public static MessageBean objectFromData(String str) {

        return new Gson().fromJson(str, MessageBean.class);
    }

    /**
     * The anonymous TypeToken subclass keeps the ArrayList<MessageBean> type argument at run time,
     * so Gson builds MessageBean elements rather than generic maps.
     */
    public static List<MessageBean> arrayFromData(String str) {

        Type listType = new TypeToken<ArrayList<MessageBean>>() {
        }.getType();

        return new Gson().fromJson(str, listType);
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getTime() {
        return time;
    }

    public String getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }
}
