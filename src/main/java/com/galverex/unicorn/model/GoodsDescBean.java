/*
 * Turns a JSON response into an ordered list of description blocks, each holding either text or an
 * image address. arrayFromData reads the response only when the first entry of the "ret" array
 * contains SUCCESS, then walks data.wdescContent.pages in order. Any exception is caught and
 * logged under TAG, so the method returns the blocks built so far, or an empty list, instead of
 * throwing.
 */
package com.galverex.unicorn.model;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsDescBean {
    private final static String TAG = "GoodsDescBean";
    private String txt;
    private String imageUrl;

    /**
     * Both fields start as "", so the unused field of each block reads as "" rather than null.
     */
    public GoodsDescBean() {
        txt = "";
        imageUrl = "";
    }

    public static List<GoodsDescBean> arrayFromData(String str) throws JSONException {
        List<GoodsDescBean> items = new ArrayList<>();
        try {
            JSONObject json = new JSONObject(str);
            JSONArray retJson = json.getJSONArray("ret");
            if (retJson.getString(0).contains("SUCCESS")) {
                JSONObject dataJson = json.getJSONObject("data");
                JSONArray pages = dataJson.getJSONObject("wdescContent").getJSONArray("pages");
                if (pages.length() > 0) {
                    for (int i = 0; i < pages.length(); i++) {
                        GoodsDescBean item = new GoodsDescBean();
                        if (pages.getString(i).endsWith("</img>")) {
                            // take the image address after the opening tag, up to the closing tag
                            int start = pages.optString(i).indexOf("img", 2);
                            // Starting the search at index 2 skips the "img" inside the opening
                            // tag. For the page "<img>imgX</img>", start is 5 and end is 9, so the
                            // part kept is "imgX".
                            int end = pages.optString(i).indexOf("</img>");
                            // If img is absent after the tag, substring throws. The catch then ends
                            // the loop, and earlier items are kept.
                            item.setImageUrl("https://" + pages.optString(i).substring(start, end));
                        } else {
                            // any other page is a text block, kept in its place between the images
                            item.setTxt(pages.optString(i));
                        }
                        items.add(item);
                    }
                } else if (pages.length() > 0) {
                    for (int i = 0; i < pages.length(); i++) {
                        GoodsDescBean item = new GoodsDescBean();
                        item.setTxt(pages.optString(i));
                        items.add(item);
                    }
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "arrayFromData: " + e.getMessage());
        }
        return items;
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
