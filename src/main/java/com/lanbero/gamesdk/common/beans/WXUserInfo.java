/*
 * Plain bean for the WeChat user: the icon, the name and the user data in encrypted form, kept as
 * the string the platform returns.
 */
package com.lanbero.gamesdk.common.beans;

/**
 * The WeChat user that the platform reads for a WeChat code.
 */
public class WXUserInfo {
    private String userIcon;
    private String userName;
    private String encryptUserData;

    public String getUserIcon() {
        return userIcon;
    }

    public void setUserIcon(String userIcon) {
        this.userIcon = userIcon;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getEncryptUserData() {
        return encryptUserData;
    }

    public void setEncryptUserData(String encryptUserData) {
        this.encryptUserData = encryptUserData;
    }
}
