/*
 * Stand-in for the Alibaba Baichuan trade SDK (com.alibaba.baichuan.android.trade), not served by
 * Maven Central.
 */
package com.alibaba.baichuan.android.trade.callback;

public interface AlibcLoginCallback {

    void onSuccess();

    void onFailure(int code, String msg);
}
