/*
 * Stand-in for the Alibaba Baichuan trade SDK (com.alibaba.baichuan.android.trade), not served by
 * Maven Central: the user's Taobao order list (status = tab index, allOrder = every shop's orders).
 */
package com.alibaba.baichuan.android.trade.page;

public class AlibcMyOrdersPage extends AlibcBasePage {

    private final int status;
    private final boolean allOrder;

    public AlibcMyOrdersPage(int status, boolean allOrder) {
        this.status = status;
        this.allOrder = allOrder;
    }

    @Override
    public String toString() {
        return "AlibcMyOrdersPage{status=" + status + ", allOrder=" + allOrder + "}";
    }
}
