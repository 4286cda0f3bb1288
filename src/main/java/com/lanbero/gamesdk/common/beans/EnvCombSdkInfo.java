package com.lanbero.gamesdk.common.beans;

/**
 * The account in the current login environment (kept as "sdk_last_info"), with the same fields as
 * the platform's account.
 */
public class EnvCombSdkInfo extends CombSdkInfo {
}
