/*
 * Supplies the relative path of the create-order endpoint through IRequestApi.
 */
package com.lanbero.pay.request;

import com.lanbero.gamesdk.common.network.config.IRequestApi;

/**
 * Creates the platform's order for a game order; the request's JSON body names the game, the user,
 * the game's order and the pay type, and the answer carries that type's pay info.
 */
public class CreatePayOrderApi implements IRequestApi {
    @Override
    public String getApi() {
        return "/sdk/pay/create";
    }
}
