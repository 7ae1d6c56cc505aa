/*
 * Stand-in for the Alibaba Baichuan trade SDK (com.alibaba.baichuan.android.trade), not served by
 * Maven Central. The SDK holds nothing here, so releasing it does nothing.
 */
package com.alibaba.baichuan.android.trade;

public class AlibcTradeSDK {

    /** Releases the SDK's resources (the SDK's own spelling). */
    public static void destory() {
    }
}
