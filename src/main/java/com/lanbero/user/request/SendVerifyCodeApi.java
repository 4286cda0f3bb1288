/*
 * Supplies only the path for requesting an SMS verify code; it holds no fields of its own.
 */
package com.lanbero.user.request;

import com.lanbero.gamesdk.common.network.config.IRequestApi;

/**
 * An SMS verify code sent to the phone (mobile) in the body.
 */
public class SendVerifyCodeApi implements IRequestApi {
    @Override
    public String getApi() {
        return "/sdk/user/sendVerifyCode";
    }
}
