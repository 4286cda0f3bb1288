/*
 * Posts a register-callback request built from the SDK config, the stored environment info and the
 * device IDs, then logs how the call went. apply() sends it from the UI thread, with this object
 * supplying the host and the path. The reply's meta text, a null marker or the failure's exception
 * text all go through reportLog under from "callback_register". No native action is sent here.
 */
package com.lanbero.toufang;

import android.text.TextUtils;

import com.lanbero.gamesdk.common.AppSDK;
import com.lanbero.gamesdk.common.beans.EnvCombSdkInfo;
import com.lanbero.gamesdk.common.beans.HttpData;
import com.lanbero.gamesdk.common.beans.TouFangBean;
import com.lanbero.gamesdk.common.network.EasyHttp;
import com.lanbero.gamesdk.common.network.config.IRequestApi;
import com.lanbero.gamesdk.common.network.config.IRequestServer;
import com.lanbero.gamesdk.common.network.listener.OnHttpListener;
import com.lanbero.gamesdk.common.utils.HTLogUtils;

import java.util.HashMap;

public class TouFangRegisterCallback implements IRequestServer, IRequestApi {
    String uniqueId = null;
    HashMap<String, Object> params;

    /**
     * The body is built the same way as the register request. oaid fields are put after the
     * device-ID map, so they replace same-named keys from it.
     */
    public TouFangRegisterCallback() {
        params = new HashMap<>();
        params.put("activeLoginMatchId", AppSDK.getInstance().getAppSDKConfig().activeLoginMatchId);
        params.put("gameId", AppSDK.getInstance().getAppSDKConfig().GameID);
        params.put("channel", AppSDK.getInstance().getAppSDKConfig().Channel);
        params.put("packageName", AppSDK.getInstance().getActContext().getPackageName());
        EnvCombSdkInfo info = com.lanbero.gamesdk.common.utils.Utils.getObjectByKey("sdk_last_info", EnvCombSdkInfo.class);
        if (info != null) {
            uniqueId = info.getUniqueId();
        }
        if(!TextUtils.isEmpty(uniqueId)){
            params.put("uniqueId", uniqueId);
        }
        params.putAll(com.lanbero.gamesdk.common.utils.Utils.getAndroidIDsMap(AppSDK.getInstance().getActContext()));
        params.put("oaid", AppSDK.getInstance().getAppSDKConfig().OAID);
        params.put("oaidThirdSdk", AppSDK.getInstance().getAppSDKConfig().OAID_MIIT);
    }

    public void apply() {
        AppSDK.getInstance().getActContext().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                EasyHttp.post(AppSDK.getInstance().getActivityLifecycle())
                        .api(TouFangRegisterCallback.this)
                        .json(params)
                        .request(new OnHttpListener<TouFangBean>() {
                                @Override
                                public void onSucceed(TouFangBean bean) {
                                    // Only the meta part of the reply is read. Its toString output
                                    // becomes the log text, so the log format follows
                                    // HttpData.Meta.
                                    String logResult = "";
                                    if (bean != null) {
                                        HttpData.Meta meta = bean.getMeta();
                                        logResult = meta != null ? meta.toString() : "meta is null";
                                    } else {
                                        logResult = "TouFangBean is null";
                                    }
                                    reportLog(logResult);
                                }

                                @Override
                                public void onFail(Exception e) {
                                    // Failure and success write the same log shape, and only
                                    // log_result differs.
                                    reportLog(e.toString());
                                }
                            }
                        );
            }
        });
    }

    /**
     * Builds a new map on each call, so oaid values and device IDs are read when the log is
     * written, not when the object was built.
     */
    private void reportLog(String logResult) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("oaid", AppSDK.getInstance().getAppSDKConfig().OAID);
        map.put("oaidThirdSdk", AppSDK.getInstance().getAppSDKConfig().OAID_MIIT);
        map.put("log_result", logResult);
        map.put("from", "callback_register");
        map.put("envId", uniqueId);
        map.put("activeLoginMatchId", AppSDK.getInstance().getAppSDKConfig().activeLoginMatchId);
        map.putAll(com.lanbero.gamesdk.common.utils.Utils.getAndroidIDsMap(AppSDK.getInstance().getActContext()));
        HTLogUtils.htLogEvent("sdk_event_liuliang", map, null);
    }

    @Override
    public String getHost() {
        // env 1 selects the test host, and any other value selects production.
        if (AppSDK.getInstance().getAppSDKConfig().env == 1) {
            return UrlConst.SAPI_TEST;
        } else {
            return UrlConst.SAPI_PROD;
        }
    }

    @Override
    public String getApi() {
        return UrlConst.SAPI_REGISTER_CALLBACK;
    }
}
