/*
 * PostRequest appends getApi to the host as is, so the path should begin with a slash, as in
 * /sdk/game/init.
 */
package com.lanbero.gamesdk.common.network.config;

/**
 * A request's path; the object's fields are its form fields.
 */
public interface IRequestApi {
    String getApi();
}
