/*
 * Stand-in for the Alipay SDK (com.alipay.sdk.app.PayTask). The served SDK contacts Alipay's
 * gateways (mobilegw.alipay.com, loggw-exsdk.alipay.com) from tests and its answer depends on the
 * network and on the test clock. Payment is a service that is not rebuilt here, and the app's
 * payment check stays in force: every payment answers unpaid, as the SDK does when it cannot pay
 * (resultStatus 4000, "订单支付失败"), without blocking and without network.
 */
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /** Pays orderInfo (a signed order string); called on a worker thread. Never pays here. */
    public synchronized Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Log.w("PayTask", "Alipay stand-in: payment not available, order not paid");
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "4000");
        result.put("result", "");
        result.put("memo", "订单支付失败");
        return result;
    }
}
