/*
 * Single-flag bean whose result is false until it is set.
 */
package com.lanbero.gamesdk.common.beans;

/**
 * A plain result of the platform server (the verify code sent or not).
 */
public class ResultData {
    private boolean result;

    public boolean isResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }
}
