/*
 * Holds the login dialog's settings behind plain getters and setters. The setter stores the given
 * list object itself, so caller and config share one list, and a null passed in is kept as null.
 */
package com.lanbero.gamesdk.common.config;

import java.util.ArrayList;

/**
 * The login types in the order the login dialog shows them, and the dialog's options.
 */
public class LoginConfig {
    /**
     * Starts as an empty list, so readers get no login types rather than null before game init.
     * SDKActionResponse replaces it only when the init reply has a login order.
     */
    private ArrayList<String> loginOrderConfig = new ArrayList<>();
    private boolean dialogHiddenClose = false;
    /**
     * Defaults to true, unlike the other two flags.
     */
    private boolean showOtherLoginView = true;
    private boolean showBack = false;

    public ArrayList<String> getLoginOrderConfig() {
        return loginOrderConfig;
    }

    public void setLoginOrderConfig(ArrayList<String> loginOrderConfig) {
        this.loginOrderConfig = loginOrderConfig;
    }

    public boolean isDialogHiddenClose() {
        return dialogHiddenClose;
    }

    public void setDialogHiddenClose(boolean dialogHiddenClose) {
        this.dialogHiddenClose = dialogHiddenClose;
    }

    public boolean isShowOtherLoginView() {
        return showOtherLoginView;
    }

    public void setShowOtherLoginView(boolean showOtherLoginView) {
        this.showOtherLoginView = showOtherLoginView;
    }

    public boolean isShowBack() {
        return showBack;
    }

    public void setShowBack(boolean showBack) {
        this.showBack = showBack;
    }
}
