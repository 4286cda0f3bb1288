package com.lanbero.gamesdk.common.config;

/**
 * Settings of the anti-addiction checks.
 */
public class AntiAddictionConfig {
}
