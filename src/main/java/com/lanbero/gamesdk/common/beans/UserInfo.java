/*
 * Plain bean for the user the game sees: uniqueId, nickName and the login token, held in a long
 * named timestamp.
 */
package com.lanbero.gamesdk.common.beans;

/**
 * The logged-in user as the game gets it (kept as "userinfo"); timestamp is the login token.
 */
public class UserInfo {
    private String uniqueId;
    private String nickName;
    /**
     * 0 until set; the name notwithstanding, this field holds the login token.
     */
    private long timestamp;

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
