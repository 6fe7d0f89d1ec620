// Stand-in for the billing service's PayTask (not rebuilt here). It answers unpaid: a
// resultStatus other than "9000" with a memo. Only a test's own call to answerNext may set
// another answer, for the next payment alone.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    public static final String UNPAID_STATUS = "4000";
    public static final String UNPAID_MEMO = "unpaid: no billing service in this build";

    private static String nextStatus;
    private static String nextMemo;

    public PayTask(Activity activity) {
    }

    /** For tests: the answer of the next payV2 call only. */
    public static synchronized void answerNext(String resultStatus, String memo) {
        nextStatus = resultStatus;
        nextMemo = memo;
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        synchronized (PayTask.class) {
            result.put("resultStatus", nextStatus != null ? nextStatus : UNPAID_STATUS);
            result.put("memo", nextStatus != null ? nextMemo : UNPAID_MEMO);
            nextStatus = null;
            nextMemo = null;
        }
        return result;
    }
}
