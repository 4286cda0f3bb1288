/*
 * Supplies only the path of the login report; it holds no fields of its own.
 */
package com.lanbero.user.request;

import com.lanbero.gamesdk.common.network.config.IRequestApi;

/**
 * The report of a finished login to the platform server (the body names the account).
 */
public class ReportLoginApi implements IRequestApi {
    @Override
    public String getApi() {
        return "/sdk/user/reportLogin";
    }
}
