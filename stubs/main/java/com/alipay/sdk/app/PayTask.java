/*
 * Stand-in for Alipay's SDK PayTask, a billing stand-in: no money moves. payV2 answers the
 * status a user who leaves the cashier unpaid gets (6001). Only a test's own call of answerNext
 * makes the next payV2 answer another status (9000 is paid).
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static final String UNPAID = "6001";
    private static String next = UNPAID;

    public PayTask(Activity activity) {
    }

    /** For tests: the status the next payV2 answers; later ones answer unpaid again. */
    public static synchronized void answerNext(String status) {
        next = status;
    }

    /**
     * Answers at once with no cashier shown; Alipay's payV2 opens the cashier and blocks until the
     * user leaves it.
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        String status;
        synchronized (PayTask.class) {
            status = next;
            next = UNPAID;
        }
        Map<String, String> answer = new HashMap<>();
        answer.put("resultStatus", status);
        answer.put("result", "9000".equals(status) ? "{\"alipay_trade_app_pay_response\":{\"code\":\"10000\"}}" : "");
        answer.put("memo", UNPAID.equals(status) ? "用户中途取消" : "");
        return answer;
    }
}
