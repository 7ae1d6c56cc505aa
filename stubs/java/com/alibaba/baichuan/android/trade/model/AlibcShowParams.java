/*
 * Stand-in for the Alibaba Baichuan trade SDK (com.alibaba.baichuan.android.trade), not served by
 * Maven Central: how AlibcTrade.show opens its page.
 */
package com.alibaba.baichuan.android.trade.model;

public class AlibcShowParams {

    private final OpenType openType;
    private final boolean isClose;

    public AlibcShowParams(OpenType openType, boolean isClose) {
        this.openType = openType;
        this.isClose = isClose;
    }

    public OpenType getOpenType() {
        return openType;
    }

    @Override
    public String toString() {
        return "AlibcShowParams{openType=" + openType + ", isClose=" + isClose + "}";
    }
}
