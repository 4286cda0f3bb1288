package com.lanbero.gamesdk.common.beans;

/**
 * The platform's answer to a login.
 */
public class LoginData {
}
