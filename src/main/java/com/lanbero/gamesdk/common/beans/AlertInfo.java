/*
 * Plain bean for the anti-addiction dialog's content, filled through setters. Both int fields
 * default to 0, so an unset buttonTp gives one button and an unset from is not the pay case.
 */
package com.lanbero.gamesdk.common.beans;

/**
 * What the anti-addiction dialog shows: buttonTp 0 or 2 one button, 1 two (switch account, exit);
 * from 1 when pay asked for it.
 */
public class AlertInfo {
    private int buttonTp;
    private String title;
    private String msg;
    private int from;

    public int getButtonTp() {
        return buttonTp;
    }

    public void setButtonTp(int buttonTp) {
        this.buttonTp = buttonTp;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getFrom() {
        return from;
    }

    public void setFrom(int from) {
        this.from = from;
    }
}
