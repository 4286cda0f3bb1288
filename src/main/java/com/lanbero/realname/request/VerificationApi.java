/*
 * Supplies the relative path of the real-name verification endpoint through IRequestApi.
 */
package com.lanbero.realname.request;

import com.lanbero.gamesdk.common.network.config.IRequestApi;

/**
 * The real-name verification of the account (uniqueId) with the name and id card in the body.
 */
public class VerificationApi implements IRequestApi {
    @Override
    public String getApi() {
        return "/sdk/user/verification";
    }
}
