/*
 * Stand-in for the Alipay SDK, a billing service that is not rebuilt here. Alipay is not on this
 * machine, so every payment answers unpaid: resultStatus 4000, the order was not paid.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "4000");
        result.put("memo", "Alipay is not available; the order was not paid");
        result.put("result", "");
        return result;
    }
}
