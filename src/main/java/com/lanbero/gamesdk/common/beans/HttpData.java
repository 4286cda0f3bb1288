/*
 * Generic envelope for the platform server's replies: a meta with errCode and message, plus a
 * typed data payload. Subclasses such as TouFangBean and AppLogBean fix T.
 */
package com.lanbero.gamesdk.common.beans;

/**
 * The platform server's reply: meta (errCode 0 is success, message) and the data.
 */
public class HttpData<T> {
    private Meta meta;
    /**
     * Callers check that meta is non-null and errCode is 0 before using data, as
     * AdConfig.requestAdConfig does.
     */
    private T data;

    public Meta getMeta() {
        return meta;
    }

    public void setMeta(Meta meta) {
        this.meta = meta;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public static class Meta {
        private int errCode;
        private String message;

        public int getErrCode() {
            return errCode;
        }

        public void setErrCode(int errCode) {
            this.errCode = errCode;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }
    }
}
