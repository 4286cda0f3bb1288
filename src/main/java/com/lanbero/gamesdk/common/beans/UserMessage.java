/*
 * Write-only bean, since platformId has a setter but no getter.
 */
package com.lanbero.gamesdk.common.beans;

/**
 * The logged-in player's platform id.
 */
public class UserMessage {
    private String platformId;

    public void setPlatformId(String platformId) {
        this.platformId = platformId;
    }
}
