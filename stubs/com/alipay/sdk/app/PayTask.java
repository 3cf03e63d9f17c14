// Stand-in for the Alipay SDK (com.alipay.sdk.app.PayTask): neither the Alipay client nor its pay service can be reached here, so pay answers unpaid (resultStatus 6001, the user left without paying); only a test may set another answer, through setResultForTest.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    static final String UNPAID = "resultStatus={6001};memo={用户中途取消};result={}";

    private static volatile String resultForTest;

    public PayTask(Activity activity) {
    }

    /** Blocking, as in the SDK: call it off the main thread. */
    public String pay(String orderInfo, boolean showPayLoading) {
        String result = resultForTest;
        return result != null ? result : UNPAID;
    }

    /** Test only: the raw result string the next pay calls answer with; null restores the unpaid answer. */
    public static void setResultForTest(String result) {
        resultForTest = result;
    }
}
