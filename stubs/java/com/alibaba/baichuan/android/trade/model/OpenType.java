/*
 * Stand-in for the Alibaba Baichuan trade SDK (com.alibaba.baichuan.android.trade), not served by
 * Maven Central: how a page opens (in the Taobao app or in a web view).
 */
package com.alibaba.baichuan.android.trade.model;

public enum OpenType {
    Auto, H5, Native
}
