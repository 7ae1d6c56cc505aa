/*
 * Stand-in for the Alibaba Baichuan trade SDK (com.alibaba.baichuan.android.trade), not served by
 * Maven Central: affiliate (Taoke) parameters of a trade page; the project passes none (null).
 */
package com.alibaba.baichuan.android.trade.model;

public class AlibcTaokeParams {

    public String pid;
    public String subPid;
    public String unionId;
}
