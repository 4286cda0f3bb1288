package com.lanbero.gamesdk.common.beans;

/**
 * The logged-in user as the game gets it (kept as "userinfo").
 */
public class UserInfo {
}
