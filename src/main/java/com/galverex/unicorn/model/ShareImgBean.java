/*
 * Parses a JSON object holding a head image URL, a nick, a QR code URL and a list of image entries
 * into a bean through Gson. Each list element becomes an ImgUrlsBean with backurl, backimg and
 * color strings. The class offers only a single-object parser and no array parser.
 */
package com.galverex.unicorn.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Does not implement Serializable, so Java serialization of an instance fails with
 * NotSerializableException.
 */
public class ShareImgBean {

    @SerializedName("Headurl")
    private String Headurl;
    @SerializedName("Nick")
    private String Nick;
    @SerializedName("QrCodeUrl")
    private String QrCodeUrl;
    /**
     * Gson takes the element type from this field's declared generic type and builds ImgUrlsBean
     * elements without a TypeToken. A missing ImgUrls key leaves the list null.
     */
    @SerializedName("ImgUrls")
    private List<ImgUrlsBean> ImgUrls;

    public static ShareImgBean objectFromData(String str) {

        return new Gson().fromJson(str, ShareImgBean.class);
    }



    public String getHeadurl() {
        return Headurl;
    }

    public void setHeadurl(String Headurl) {
        this.Headurl = Headurl;
    }

    public String getNick() {
        return Nick;
    }

    public void setNick(String Nick) {
        this.Nick = Nick;
    }

    public String getQrCodeUrl() {
        return QrCodeUrl;
    }

    public void setQrCodeUrl(String QrCodeUrl) {
        this.QrCodeUrl = QrCodeUrl;
    }

    public List<ImgUrlsBean> getImgUrls() {
        return ImgUrls;
    }

    public void setImgUrls(List<ImgUrlsBean> ImgUrls) {
        this.ImgUrls = ImgUrls;
    }



    /**
     * Declared static, so instances need no enclosing ShareImgBean. Its lower-case keys must match
     * the JSON exactly, and any missing key stays null.
     */
    public static class ImgUrlsBean {

        @SerializedName("backurl")
        private String backurl;
        @SerializedName("backimg")
        private String backimg;
        @SerializedName("color")
        private String color;

        public String getBackurl() {
            return backurl;
        }

        public void setBackurl(String backurl) {
            this.backurl = backurl;
        }

        public String getBackimg() {
            return backimg;
        }

        public void setBackimg(String backimg) {
            this.backimg = backimg;
        }

        public String getColor() {
            return color;
        }

        public void setColor(String color) {
            this.color = color;
        }
    }


}
