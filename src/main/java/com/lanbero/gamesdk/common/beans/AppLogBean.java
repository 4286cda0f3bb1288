/*
 * Only the callback flag is read from data, and it is false until it is set.
 */
package com.lanbero.gamesdk.common.beans;

/**
 * The attribution server's reply to a reward report: whether a callback is due.
 */
public class AppLogBean extends HttpData<AppLogBean.Data> {

    public static class Data {
        private boolean callback;

        public boolean isCallback() {
            return callback;
        }

        public void setCallback(boolean callback) {
            this.callback = callback;
        }
    }
}
