// Billing stand-in for Alipay's PayTask: no payment service is reached, and every payment answers
// unpaid unless a test sets another result.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    static final String UNPAID = "resultStatus={6001};memo={unpaid};result={}";

    private static String nextResult = UNPAID;

    public PayTask(Activity activity) {
    }

    /**
     * For tests alone: the result, in PayResult's key={value};... form, of the payments that
     * follow.
     */
    public static void setResultForTest(String result) {
        nextResult = result == null ? UNPAID : result;
    }

    public String pay(String payParams) {
        return nextResult;
    }
}
