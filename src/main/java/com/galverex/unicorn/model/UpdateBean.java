/*
 * Holds the version check result parsed by Gson. The fields that come from the server are
 * read-only. sdcardApkFilePath is the one value set in code, once the package has been downloaded.
 */
package com.galverex.unicorn.model;

import com.google.gson.annotations.SerializedName;

/**
 * 版本更新信息：GetVersionUrl 返回的 D 对象。sdcardApkFilePath 只在本地使用，记录下载的安装包路径。
 */
public class UpdateBean {

    /**
     * true = 有新版本。
     */
    @SerializedName("newest")
    private boolean newest;
    /**
     * 安装包下载地址，文件名取最后一个 "/" 之后的部分。
     */
    @SerializedName("url")
    private String url;
    @SerializedName("describe")
    private String describe;
    /**
     * 1 = 强制更新。
     */
    @SerializedName("isupdate")
    private int isupdate;
    @SerializedName("version")
    private String version;

    /**
     * transient: not read from or written to JSON.
     */
    private transient String sdcardApkFilePath;

    public boolean isNewest() {
        return newest;
    }

    public String getUrl() {
        return url;
    }

    public String getDescribe() {
        return describe;
    }

    public int getIsupdate() {
        return isupdate;
    }

    public String getVersion() {
        return version;
    }

    /**
     * Null until setSdcardApkFilePath is called, because Gson skips transient fields when parsing.
     */
    public String getSdcardApkFilePath() {
        return sdcardApkFilePath;
    }

    public void setSdcardApkFilePath(String sdcardApkFilePath) {
        this.sdcardApkFilePath = sdcardApkFilePath;
    }
}
