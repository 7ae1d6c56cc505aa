package com.galverex.unicorn.model;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One image URL or text block of a goods description. Both fields default to empty strings, never
 * null.
 */
public class GoodsDescBean {
    private final static String TAG = "GoodsDescBean";
    private String txt;
    private String imageUrl;

    public GoodsDescBean() {
        txt = "";
        imageUrl = "";
    }

    /**
     * Never returns null and never lets JSONException out. Any failure, including a missing key or
     * a ret without SUCCESS, returns the items built so far, possibly none.
     */
    public static List<GoodsDescBean> arrayFromData(String str) throws JSONException {
        List<GoodsDescBean> clist = new ArrayList<>();
        try {
            JSONObject json = new JSONObject(str);
            JSONArray retJson = json.getJSONArray("ret");
            if (retJson.getString(0).contains("SUCCESS")) {
                JSONObject dataJson = json.getJSONObject("data");
                JSONArray contentjson = dataJson.getJSONObject("wdescContent").getJSONArray("pages");
                if (contentjson.length() > 0) {
                    for (int i = 0; i < contentjson.length(); i++) {
                        GoodsDescBean gdb = new GoodsDescBean();
                        if (contentjson.getString(i).endsWith("</img>")) {
                            // take the image address after the opening tag, up to the closing tag
                            int indexA = contentjson.optString(i).indexOf("img", 2);
                            int indexB = contentjson.optString(i).indexOf("</img>");
                            // If img is absent after the tag, substring throws. The catch then ends
                            // the loop, and earlier items are kept.
                            gdb.setImageUrl("https://" + contentjson.optString(i).substring(indexA, indexB));
                        } else {
                            // any other page is a text block, kept in its place between the images
                            gdb.setTxt(contentjson.optString(i));
                        }
                        clist.add(gdb);
                    }
                } else if (contentjson.length() > 0) {
                    for (int i = 0; i < contentjson.length(); i++) {
                        GoodsDescBean gdb = new GoodsDescBean();
                        gdb.setTxt(contentjson.optString(i));
                        clist.add(gdb);
                    }
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "arrayFromData: " + e.getMessage());
        }
        return clist;
    }

    public String getTxt() {
        return txt;
    }

    public void setTxt(String txt) {
        this.txt = txt;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
