/*
 * Plain bean holding the platform account's id, real-name state, birthday, new-user flag, login
 * type and original channel, filled through setters. EnvCombSdkInfo reuses all of these fields for
 * the account in the current environment.
 */
package com.lanbero.gamesdk.common.beans;

/**
 * The logged-in account on the platform (kept as "sdk_info").
 */
public class CombSdkInfo {
    private String uniqueId;
    private boolean realName;
    private String birthday;
    private boolean isNewUser;
    private String loginTp;
    private String originalChannel;

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public boolean isRealName() {
        return realName;
    }

    public void setRealName(boolean realName) {
        this.realName = realName;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    /**
     * getIsNewUser and isNewUser read the same field, so both names always give the same value.
     */
    public boolean getIsNewUser() {
        return isNewUser;
    }

    public boolean isNewUser() {
        return isNewUser;
    }

    public void setIsNewUser(boolean isNewUser) {
        this.isNewUser = isNewUser;
    }

    public String getLoginTp() {
        return loginTp;
    }

    public void setLoginTp(String loginTp) {
        this.loginTp = loginTp;
    }

    public String getOriginalChannel() {
        return originalChannel;
    }

    public void setOriginalChannel(String originalChannel) {
        this.originalChannel = originalChannel;
    }
}
