/*
 * PostRequest tests for this with instanceof and uses getHost in place of the configured server.
 */
package com.lanbero.gamesdk.common.network.config;

/**
 * An api object that picks its own host instead of EasyConfig's server.
 */
public interface IRequestServer {
    String getHost();
}
