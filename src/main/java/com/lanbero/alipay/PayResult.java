/*
 * Reads the three fields of Alipay's raw pay result map once, in the constructor; a missing key
 * leaves its field null.
 */
package com.lanbero.alipay;

import java.util.Map;

/**
 * Alipay's answer to a payment (PayTask.payV2): the status code (9000 paid, 6001 cancelled, ...),
 * the signed result and the memo.
 */
public class PayResult {
    private final String resultStatus;
    private final String result;
    private final String memo;

    /**
     * rawResult must not be null; only the three values are kept, not the map.
     */
    public PayResult(Map<String, String> rawResult) {
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    public String getMemo() {
        return memo;
    }
}
