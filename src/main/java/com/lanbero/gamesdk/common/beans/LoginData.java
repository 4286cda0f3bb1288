/*
 * Groups the three views of one login: UserInfo for the game, CombSdkInfo for the platform and
 * EnvCombSdkInfo for this environment. Each is null until it is set.
 */
package com.lanbero.gamesdk.common.beans;

/**
 * The platform's answer to a login: the user for the game, the platform account and the account in
 * this game's environment.
 */
public class LoginData {
    private UserInfo combUser;
    private CombSdkInfo combSdkInfo;
    /**
     * EnvCombSdkInfo has exactly the fields of CombSdkInfo.
     */
    private EnvCombSdkInfo envCombSdkInfo;

    public UserInfo getCombUser() {
        return combUser;
    }

    public void setCombUser(UserInfo combUser) {
        this.combUser = combUser;
    }

    public CombSdkInfo getCombSdkInfo() {
        return combSdkInfo;
    }

    public void setCombSdkInfo(CombSdkInfo combSdkInfo) {
        this.combSdkInfo = combSdkInfo;
    }

    public EnvCombSdkInfo getEnvCombSdkInfo() {
        return envCombSdkInfo;
    }

    public void setEnvCombSdkInfo(EnvCombSdkInfo envCombSdkInfo) {
        this.envCombSdkInfo = envCombSdkInfo;
    }
}
