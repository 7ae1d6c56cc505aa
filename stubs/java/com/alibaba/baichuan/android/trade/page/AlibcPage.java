/*
 * Stand-in for the Alibaba Baichuan trade SDK (com.alibaba.baichuan.android.trade), not served by
 * Maven Central: a Taobao page given by its URL.
 */
package com.alibaba.baichuan.android.trade.page;

public class AlibcPage extends AlibcBasePage {

    private final String url;

    public AlibcPage(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        return "AlibcPage{url=" + url + "}";
    }
}
