/*
 * Envelope for the payment report reply. Data adds the list of money chunks to the ad source and
 * callback flag it inherits from TouFangBean.Result.
 */
package com.lanbero.gamesdk.common.beans;

import java.util.List;

/**
 * The attribution server's reply to a payment report: the device's ad source, whether a callback
 * is due, and the chunks to report the payment in.
 */
public class AppPayLogBean extends HttpData<AppPayLogBean.Data> {

    /** The ad source and whether a callback is due, as in TouFangBean.Result, and the chunks. */
    public static class Data extends TouFangBean.Result {
        /**
         * Null until set, and each chunk has its own order id.
         */
        private List<MoneyArr> money;

        public List<MoneyArr> getMoney() {
            return money;
        }

        public void setMoney(List<MoneyArr> money) {
            this.money = money;
        }
    }

    /**
     * One chunk: its order id, its money and its delay in seconds.
     */
    public static class MoneyArr {
        private String orderId;
        private int money;
        private int delay;

        public String getOrderId() {
            return orderId;
        }

        public void setOrderId(String orderId) {
            this.orderId = orderId;
        }

        public int getMoney() {
            return money;
        }

        public void setMoney(int money) {
            this.money = money;
        }

        public int getDelay() {
            return delay;
        }

        public void setDelay(int delay) {
            this.delay = delay;
        }

        @Override
        public String toString() {
            // Compact form for logs, for example {orderId=A1,money=600,delay=30}.
            return "{orderId=" + orderId + ",money=" + money + ",delay=" + delay + "}";
        }
    }
}
