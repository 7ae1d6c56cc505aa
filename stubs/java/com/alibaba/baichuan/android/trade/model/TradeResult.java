/*
 * Stand-in for the Alibaba Baichuan trade SDK (com.alibaba.baichuan.android.trade), not served by
 * Maven Central: the result of a finished trade (the stand-in never finishes one).
 */
package com.alibaba.baichuan.android.trade.model;

public class TradeResult {
}
