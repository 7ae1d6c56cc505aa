/*
 * Maps one JSON object with image URL, title, id, note and share URL strings onto a Serializable
 * bean through Gson. objectFromData parses a single object, and arrayFromData parses a JSON array
 * of them.
 */
package com.galverex.unicorn.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ShareBean implements Serializable {

    @SerializedName("ImgUrl")
    private String ImgUrl;
    @SerializedName("Title")
    private String Title;
    @SerializedName("id")
    private String id;
    @SerializedName("Note")
    private String Note;
    @SerializedName("ShareUrl")
    private String ShareUrl;

    public static ShareBean objectFromData(String str) {

        return new Gson().fromJson(str, ShareBean.class);
    }

    /**
     * The TypeToken makes each list element a ShareBean. Any key absent from an element leaves the
     * matching field null.
     */
    public static List<ShareBean> arrayFromData(String str) {

        Type listType = new TypeToken<ArrayList<ShareBean>>() {
        }.getType();

        return new Gson().fromJson(str, listType);
    }

    public void setImgUrl(String ImgUrl) {
        this.ImgUrl = ImgUrl;
    }

    public String getImgUrl() {
        return ImgUrl;
    }

    public void setTitle(String Title) {
        this.Title = Title;
    }

    public String getTitle() {
        return Title;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /**
     * The parameter is lower-case note, while the field and JSON key are Note. Gson writes the
     * field directly and does not use this setter.
     */
    public void setNote(String note) {
        this.Note = note;
    }

    public String getNote() {
        return Note;
    }

    public void setShareUrl(String ShareUrl) {
        this.ShareUrl = ShareUrl;
    }

    public String getShareUrl() {
        return ShareUrl;
    }
}
