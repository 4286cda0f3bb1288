package com.lanbero.gamesdk.common.config;

/**
 * The game's ad placements.
 */
public class AdConfig {
}
