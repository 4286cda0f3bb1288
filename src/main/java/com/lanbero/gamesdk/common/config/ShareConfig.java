package com.lanbero.gamesdk.common.config;

/**
 * Settings of the share module, which this build does not contain.
 */
public class ShareConfig {
}
