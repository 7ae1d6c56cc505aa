package com.galverex.unicorn.wallet;

import com.alipay.sdk.app.PayTask;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.HashMap;
import java.util.Map;

/**
 * Test-only shadow of the Alipay stand-in: the payment answers paid ("9000"), so a test can follow the app's path
 * after a payment. Only tests that ask for it by @Config use it; the app itself always gets unpaid.
 */
@Implements(PayTask.class)
public class PaidPayTask {

    @Implementation
    protected Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "9000");
        result.put("result", "");
        result.put("memo", "");
        return result;
    }
}
