/*
 * Bean for a created order: the platform order id, the pay type and one pay-info field per type.
 * Which pay-info field to read follows platType, so a reader checks platType before picking
 * wxPayInfo, aliPayInfo or paypalPayInfo. All the fields are null until they are set.
 */
package com.lanbero.gamesdk.common.beans;

/**
 * The platform's order for a game order, with the pay info of the type asked (platType): WeChat
 * Pay's request, Alipay's order string or the PayPal order.
 */
public class PayOrderData {
    private String orderId;
    private String platType;
    private WxPayInfo wxPayInfo;
    /**
     * Alipay's info is a single order string, unlike the structured WeChat and PayPal infos.
     */
    private String aliPayInfo;
    private PaypalPayInfo paypalPayInfo;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getPlatType() {
        return platType;
    }

    public void setPlatType(String platType) {
        this.platType = platType;
    }

    public WxPayInfo getWxPayInfo() {
        return wxPayInfo;
    }

    public void setWxPayInfo(WxPayInfo wxPayInfo) {
        this.wxPayInfo = wxPayInfo;
    }

    public String getAliPayInfo() {
        return aliPayInfo;
    }

    public void setAliPayInfo(String aliPayInfo) {
        this.aliPayInfo = aliPayInfo;
    }

    public PaypalPayInfo getPaypalPayInfo() {
        return paypalPayInfo;
    }

    public void setPaypalPayInfo(PaypalPayInfo paypalPayInfo) {
        this.paypalPayInfo = paypalPayInfo;
    }

    /**
     * Holds only the PayPal order id; the platform order id is in the outer orderId.
     */
    public static class PaypalPayInfo {
        private String paypalOrderId;

        public String getPaypalOrderId() {
            return paypalOrderId;
        }

        public void setPaypalOrderId(String paypalOrderId) {
            this.paypalOrderId = paypalOrderId;
        }
    }
}
