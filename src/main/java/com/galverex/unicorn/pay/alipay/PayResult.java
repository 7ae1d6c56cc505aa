package com.galverex.unicorn.pay.alipay;

import java.util.Map;

/**
 * 支付宝支付结果，built from the Map that PayTask.payV2 returns. resultStatus "9000" = 支付成功;
 * anything else, or a null map (null status), is not a success.
 */
public class PayResult {

    private String resultStatus;

    public PayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
