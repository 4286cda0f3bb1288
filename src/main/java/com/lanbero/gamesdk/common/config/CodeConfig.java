/*
 * Holds one public string that stays empty until game init assigns it.
 */
package com.lanbero.gamesdk.common.config;

/**
 * CodeBook: the game's code-to-message book as JSON, empty until game init succeeds.
 */
public class CodeConfig {
    public String CodeBook = "";
}
