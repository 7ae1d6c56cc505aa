/*
 * Models a promotion list response as a wrapper whose data list holds DataBean entries. There is
 * no objectFromData helper and no setters, so the fields can only be filled by reflection, such as
 * Gson parsing ShareTopBean.class.
 */
package com.galverex.unicorn.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 一键推广列表：data holds the goods to promote (DataBean), each with its pictures, copy text,
 * commission and share count.
 */
public class ShareTopBean {

    @SerializedName("data")
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    /**
     * Static nested class, so Gson can create it without an outer ShareTopBean instance.
     */
    public static class DataBean {

        @SerializedName("id")
        private String id;
        @SerializedName("name")
        private String name;
        /**
         * TaoBao / Tmall / JDCOM / else PinDuoDuo
         */
        @SerializedName("origin")
        private String origin;
        /**
         * 推广文案
         */
        @SerializedName("content")
        private String content;
        @SerializedName("commission")
        private String commission;
        /**
         * 分享次数
         */
        @SerializedName("shareamount")
        private int shareamount;
        /**
         * pictureurl maps a JSON array of strings; a missing key leaves the list null, not empty.
         */
        @SerializedName("pictureurl")
        private List<String> pictureurl;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getOrigin() {
            return origin;
        }

        public String getContent() {
            return content;
        }

        public String getCommission() {
            return commission;
        }

        public int getShareamount() {
            return shareamount;
        }

        public List<String> getPictureurl() {
            return pictureurl;
        }
    }
}
