/*
 * Stand-in for the Alibaba Baichuan trade SDK (com.alibaba.baichuan.android.trade), not served by
 * Maven Central: the base of the pages that AlibcTrade.show opens.
 */
package com.alibaba.baichuan.android.trade.page;

public abstract class AlibcBasePage {
}
