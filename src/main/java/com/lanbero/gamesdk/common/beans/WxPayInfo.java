/*
 * Plain bean for the WeChat Pay request the platform server signed: app id, partner id, prepay id,
 * nonce, timestamp, package and sign, all held as strings. Changing any value after signing would
 * make it no longer match sign.
 */
package com.lanbero.gamesdk.common.beans;

/**
 * WeChat Pay's request for an order, as the platform server signs it.
 */
public class WxPayInfo {
    private String app_id;
    private String partnerId;
    private String prepayId;
    private String nonce_str;
    /**
     * Held as a string here, unlike the long timestamp in UserInfo.
     */
    private String timestamp;
    private String packageName;
    private String sign;

    public String getApp_id() {
        return app_id;
    }

    public void setApp_id(String app_id) {
        this.app_id = app_id;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public void setPartnerId(String partnerId) {
        this.partnerId = partnerId;
    }

    public String getPrepayId() {
        return prepayId;
    }

    public void setPrepayId(String prepayId) {
        this.prepayId = prepayId;
    }

    public String getNonce_str() {
        return nonce_str;
    }

    public void setNonce_str(String nonce_str) {
        this.nonce_str = nonce_str;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
}
