// Stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask (billing). No payment service exists here, so pay
// always answers unpaid: resultStatus 4000 (payment failed) in the SDK's result format, never 9000 or 8000.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo) {
        return "resultStatus={4000};memo={Alipay is not available in this build};result={}";
    }
}
