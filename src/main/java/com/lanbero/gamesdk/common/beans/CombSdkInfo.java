package com.lanbero.gamesdk.common.beans;

/**
 * The logged-in account on the platform (kept as "sdk_info").
 */
public class CombSdkInfo {
    private String uniqueId;
    private boolean realName;
    private String birthday;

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
}
