/*
 * Holds one string read from the JSON key "Spinchain", parsed by a new Gson instance in
 * objectFromData.
 */
package com.galverex.unicorn.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class ActiveLinkBean {
    /**
     * Spinchain : 活动频道
     */

    @SerializedName("Spinchain")
    private String Spinchain;

    public static ActiveLinkBean objectFromData(String str) {

        // Returns null when str is null or empty.
        return new Gson().fromJson(str, ActiveLinkBean.class);
    }


    public String getSpinchain() {
        return Spinchain;
    }

    public void setSpinchain(String Spinchain) {
        this.Spinchain = Spinchain;
    }
}
