/*
 * Envelope for the activation or register report reply. data holds a Result with the ad source and
 * callback flag, and a RetryInfo saying whether to report again and after how many seconds. Result
 * is also the base of AppPayLogBean.Data, so payment replies share its fields.
 */
package com.lanbero.gamesdk.common.beans;

/**
 * The attribution server's reply to an activation or register report: the device's ad source,
 * whether a callback is due, and whether to send the report again later.
 */
public class TouFangBean extends HttpData<TouFangBean.AppLogBeanResultV2> {

    public static class AppLogBeanResultV2 {
        /**
         * Either part is null until it is set, so readers check both before use.
         */
        private Result result;
        private RetryInfo retryInfo;

        public Result getResult() {
            return result;
        }

        public void setResult(Result result) {
            this.result = result;
        }

        public RetryInfo getRetryInfo() {
            return retryInfo;
        }

        public void setRetryInfo(RetryInfo retryInfo) {
            this.retryInfo = retryInfo;
        }
    }

    public static class Result {
        private String adFrom;
        private boolean callback;

        public String getAdFrom() {
            return adFrom;
        }

        public void setAdFrom(String adFrom) {
            this.adFrom = adFrom;
        }

        public boolean isCallback() {
            return callback;
        }

        public void setCallback(boolean callback) {
            this.callback = callback;
        }
    }

    /**
     * delayDuration is in seconds.
     */
    public static class RetryInfo {
        private boolean retry;
        /**
         * For example, retry true with delayDuration 30 means the report is sent again 30 seconds
         * later.
         */
        private int delayDuration;

        public boolean isRetry() {
            return retry;
        }

        public void setRetry(boolean retry) {
            this.retry = retry;
        }

        public int getDelayDuration() {
            return delayDuration;
        }

        public void setDelayDuration(int delayDuration) {
            this.delayDuration = delayDuration;
        }
    }
}
