/*
 * Sends an activation request carrying SDK config and device identifiers to SAPI_ACTIVE, then maps
 * the server's adFrom value to a native action and may schedule another activation. The
 * constructor builds params the way ImportEvent does, and apply() posts it on the UI thread.
 * onSucceed walks from TouFangBean to data to result one level at a time, setting logResult for
 * each null or missing level. A resolved action is sent through TouFangActionResponse's shared
 * instance, and when retryInfo asks for it, a new TouFangActive is built and applied after the
 * given delay. Every outcome ends in one sdk_event_liuliang log with from=begin_init.
 */
package com.lanbero.toufang;

import android.os.Handler;
import android.text.TextUtils;

import com.lanbero.gamesdk.common.AppSDK;
import com.lanbero.gamesdk.common.action.Action;
import com.lanbero.gamesdk.common.beans.EnvCombSdkInfo;
import com.lanbero.gamesdk.common.beans.TouFangBean;
import com.lanbero.gamesdk.common.network.EasyHttp;
import com.lanbero.gamesdk.common.network.config.IRequestApi;
import com.lanbero.gamesdk.common.network.config.IRequestServer;
import com.lanbero.gamesdk.common.network.listener.OnHttpListener;
import com.lanbero.gamesdk.common.utils.HTLogUtils;

import java.util.HashMap;

public class TouFangActive implements IRequestServer, IRequestApi {
    private static boolean isInit = false;

    /**
     * The body is built once per instance. A retry constructs a new instance, so its body reflects
     * the config and stored ids at that later time.
     */
    HashMap<String,Object> params;

    public TouFangActive() {
        // There is no caller map here, unlike ImportEvent, so the body holds only these config and
        // device keys.
        params = new HashMap<>();
        params.put("activeLoginMatchId", AppSDK.getInstance().getAppSDKConfig().activeLoginMatchId);
        params.put("gameId", AppSDK.getInstance().getAppSDKConfig().GameID);
        params.put("channel", AppSDK.getInstance().getAppSDKConfig().Channel);
        params.put("packageName", AppSDK.getInstance().getActContext().getPackageName());
        EnvCombSdkInfo sdkInfo = com.lanbero.gamesdk.common.utils.Utils.getObjectByKey("sdk_last_info",
                EnvCombSdkInfo.class);
        // uniqueId is sent only when sdk_last_info exists and its id is non-empty.
        String uniqueId = null;
        if (sdkInfo != null) {
            uniqueId = sdkInfo.getUniqueId();
        }
        if (!TextUtils.isEmpty(uniqueId)) {
            params.put("uniqueId", uniqueId);
        }
        // Device ids are merged before oaid and oaidThirdSdk, so those two keys win on a clash.
        params.putAll(com.lanbero.gamesdk.common.utils.Utils.getAndroidIDsMap(AppSDK.getInstance().getActContext()));
        params.put("oaid", AppSDK.getInstance().getAppSDKConfig().OAID);
        params.put("oaidThirdSdk", AppSDK.getInstance().getAppSDKConfig().OAID_MIIT);
    }

    /**
     * Unlike ImportEvent and ImportEventNext, this sends even when AppLogKey is empty.
     */
    public void apply() {
        AppSDK.getInstance().getActContext().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                EasyHttp.post(AppSDK.getInstance().getActivityLifecycle())
                        .api(TouFangActive.this)
                        .json(com.lanbero.gamesdk.common.utils.Utils.mapToJson(params))
                        .request(new OnHttpListener<TouFangBean>() {
                            @Override
                            public void onFail(Exception e) {
                                // The failure log carries config, the match id and device ids, but
                                // not params.
                                HashMap<String, Object> logObj = new HashMap<>();
                                logObj.put("oaid", AppSDK.getInstance().getAppSDKConfig().OAID);
                                logObj.put("oaidThirdSdk", AppSDK.getInstance().getAppSDKConfig().OAID_MIIT);
                                logObj.put("channel_ad", AppSDK.getInstance().getAppSDKConfig().Channel);
                                logObj.put("from", "begin_init");
                                logObj.put("exception", e.toString());
                                logObj.put("activeLoginMatchId", AppSDK.getInstance().getAppSDKConfig().activeLoginMatchId);
                                logObj.putAll(com.lanbero.gamesdk.common.utils.Utils.getAndroidIDsMap(AppSDK.getInstance()
                                        .getActContext()));
                                HTLogUtils.htLogEvent("sdk_event_liuliang", logObj, null);
                            }

                            @Override
                            public void onSucceed(TouFangBean result) {
                                String logResult;
                                if (result != null) {
                                    TouFangBean.AppLogBeanResultV2 data = result.getData();
                                    if (data != null) {
                                        TouFangBean.Result resultData = data.getResult();
                                        if (resultData != null) {
                                            String adFrom = resultData.getAdFrom();
                                            if (!TextUtils.isEmpty(adFrom)) {
                                                // Utils here resolves to the class in this package,
                                                // not the common utils used elsewhere. An empty
                                                // action means the adFrom value has no mapping.
                                                String action = Utils.getInitAction(adFrom);
                                                if (!TextUtils.isEmpty(action)) {
                                                    // The reply carries only adFrom in its extra and
                                                    // goes back through the shared response instance.
                                                    Action replyAction = new Action();
                                                    replyAction.action = action;
                                                    replyAction.extra = new HashMap<>();
                                                    replyAction.extra.put("adFrom", adFrom);
                                                    TouFangActionResponse.getInstance().replyActionToNative(replyAction);
                                                    logResult = "active success";
                                                } else {
                                                    // No separator is added, so adFrom "x" logs "adFrom
                                                    // is not supportx".
                                                    logResult = "adFrom is not support" + adFrom;
                                                }
                                            } else {
                                                logResult = "adFrom is null";
                                            }
                                        } else {
                                            logResult = "result is null";
                                        }
                                        // Retry is checked whenever data is non-null, even if no
                                        // usable result was found above.
                                        TouFangBean.RetryInfo retryInfo = data.getRetryInfo();
                                        boolean isRetry = false;
                                        int delay = 0;
                                        if (retryInfo != null) {
                                            isRetry = retryInfo.isRetry();
                                            if (isRetry) {
                                                // The delay is in seconds: a getDelayDuration of 5
                                                // posts the new attempt after 5 * 1000 = 5000 ms.
                                                delay = retryInfo.getDelayDuration();
                                                if (!isRetry) delay = 0;
                                                // retry the activation after the server-given delay in seconds
                                                new Handler().postDelayed(
                                                        () -> { new TouFangActive().apply(); },
                                                        delay * 1000
                                                );
                                            }
                                        }
                                        // Retry info is appended with no separator, as in "active
                                        // successisRetry=truedelay5".
                                        logResult += "isRetry=" + isRetry + "delay" + delay;
                                    } else {
                                        // Null data skips both the action reply and any retry.
                                        logResult = "Data is null";
                                    }
                                } else {
                                    logResult = "TouFangBean is null";
                                }
                                // Device ids are read again at log time rather than taken from
                                // params.
                                HashMap<String, Object> logObj = new HashMap<>();
                                logObj.put("oaid", AppSDK.getInstance().getAppSDKConfig().OAID);
                                logObj.put("oaidThirdSdk", AppSDK.getInstance().getAppSDKConfig().OAID_MIIT);
                                logObj.put("channel_ad", AppSDK.getInstance().getAppSDKConfig().Channel);
                                logObj.put("log_result", logResult);
                                logObj.put("from", "begin_init");
                                logObj.put("activeLoginMatchId", AppSDK.getInstance().getAppSDKConfig().activeLoginMatchId);
                                logObj.putAll(com.lanbero.gamesdk.common.utils.Utils.getAndroidIDsMap(AppSDK.getInstance()
                                        .getActContext()));
                                HTLogUtils.htLogEvent("sdk_event_liuliang", logObj, null);
                            }
                        });
            }
        });
    }

    @Override
    public String getApi() {
        return UrlConst.SAPI_ACTIVE;
    }

    @Override
    public String getHost() {
        // An env of exactly 1 selects SAPI_TEST. Every other value selects SAPI_PROD.
        return AppSDK.getInstance().getAppSDKConfig().env == 1 ? UrlConst.SAPI_TEST : UrlConst.SAPI_PROD;
    }
}
