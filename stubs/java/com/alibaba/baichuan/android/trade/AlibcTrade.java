/*
 * Stand-in for the Alibaba Baichuan trade SDK (com.alibaba.baichuan.android.trade), not served by
 * Maven Central. Opening Taobao pages through Baichuan is a service that is not rebuilt here:
 * show() opens nothing and reports failure to its callback on the main thread, as the SDK does
 * when it cannot open the page.
 */
package com.alibaba.baichuan.android.trade;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.AlibcTaokeParams;
import com.alibaba.baichuan.android.trade.page.AlibcBasePage;

import java.util.Map;

public class AlibcTrade {

    /** Result code of show() and of the failure callback: the trade service is not available. */
    public static final int SERVICE_UNAVAILABLE = -1;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static int show(Activity activity, AlibcBasePage page, AlibcShowParams showParams,
                           AlibcTaokeParams taokeParams, Map<String, String> exParams,
                           final AlibcTradeCallback callback) {
        final String msg = "Baichuan trade service not available, not opened: " + page;
        Log.w("AlibcTrade", msg);
        if (callback != null) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    callback.onFailure(SERVICE_UNAVAILABLE, msg);
                }
            });
        }
        return SERVICE_UNAVAILABLE;
    }
}
