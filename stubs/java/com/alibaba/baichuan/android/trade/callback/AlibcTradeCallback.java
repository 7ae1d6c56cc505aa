/*
 * Stand-in for the Alibaba Baichuan trade SDK (com.alibaba.baichuan.android.trade), not served by
 * Maven Central.
 */
package com.alibaba.baichuan.android.trade.callback;

import com.alibaba.baichuan.android.trade.model.TradeResult;

public interface AlibcTradeCallback {

    void onTradeSuccess(TradeResult tradeResult);

    void onFailure(int code, String msg);
}
