// Stand-in for the Alipay SDK (not served): every payment answers unpaid (resultStatus 4000) unless a test sets another status.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    private static volatile String resultStatus = "4000";

    /** For tests only: the status the next payments answer, e.g. "9000" for paid. */
    public static void setResultStatus(String status) {
        resultStatus = status;
    }

    public PayTask(Activity activity) {
    }

    /** Blocking like the real SDK; answers "resultStatus={..};memo={..};result={..}". */
    public String pay(String payInfo) {
        String status = resultStatus;
        String memo = "9000".equals(status) ? "" : "支付宝不可用";
        return "resultStatus={" + status + "};memo={" + memo + "};result={}";
    }
}
