/*
 * Reports a registration to the register endpoint. From the reply, it sends init and register
 * actions for the ad source to native code, logs the outcome, and can schedule a repeat. The
 * constructor builds the body from the SDK config, the stored environment info and the device IDs.
 * apply(type) posts it from the UI thread, with this object supplying the host and the path. When
 * the reply's retry info asks for it, a new instance is built after the given delay, so the repeat
 * rereads config and device IDs and may itself schedule another repeat.
 */
package com.lanbero.toufang;

import android.os.Handler;
import android.text.TextUtils;

import com.lanbero.gamesdk.common.AppSDK;
import com.lanbero.gamesdk.common.beans.EnvCombSdkInfo;
import com.lanbero.gamesdk.common.beans.TouFangBean;
import com.lanbero.gamesdk.common.network.EasyHttp;
import com.lanbero.gamesdk.common.network.config.IRequestApi;
import com.lanbero.gamesdk.common.network.config.IRequestServer;
import com.lanbero.gamesdk.common.network.listener.OnHttpListener;
import com.lanbero.gamesdk.common.utils.HTLogUtils;

import java.util.HashMap;

public class TouFangRegister implements IRequestServer, IRequestApi {

    /**
     * Id from the stored "sdk_last_info" record, null when there is no record. The body includes
     * it only when it is non-empty, but each log sends it as envId.
     */
    String uniqueId = null;
    HashMap<String, Object> params;

    /**
     * uniqueId is added only when non-empty. oaid and oaidThirdSdk are put after the device-ID
     * map, so they replace same-named keys from it.
     */
    public TouFangRegister() {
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

    /**
     * type is not part of the request body. It is only forwarded to the register action and to any
     * scheduled repeat.
     */
    public void apply(String type) {
        AppSDK.getInstance().getActContext().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                EasyHttp.post(AppSDK.getInstance().getActivityLifecycle())
                        .api(TouFangRegister.this)
                        .json(params)
                        .request(new OnHttpListener<TouFangBean>() {
                                     @Override
                                     public void onFail(Exception e) {
                                             // A failed request only logs under from
                                             // "begin_register". It schedules no repeat, because
                                             // retry info comes only from a successful reply.
                                             HashMap<String, Object> logMap = new HashMap<>();
                                             logMap.put("oaid", AppSDK.getInstance().getAppSDKConfig().OAID);
                                             logMap.put("oaidThirdSdk", AppSDK.getInstance().getAppSDKConfig().OAID_MIIT);
                                             logMap.put("from", "begin_register");
                                             logMap.put("exception", e.toString());
                                             logMap.put("envId", uniqueId);
                                             logMap.put("activeLoginMatchId", AppSDK.getInstance().getAppSDKConfig().activeLoginMatchId);
                                             logMap.putAll(com.lanbero.gamesdk.common.utils.Utils.getAndroidIDsMap(AppSDK.getInstance().getActContext()));
                                             HTLogUtils.htLogEvent("sdk_event_liuliang", logMap, null);
                                     }

                                     @Override
                                     public void onSucceed(TouFangBean bean) {
                                         String logResult = "";
                                         // Each null check along bean, data and result writes its
                                         // own logResult, so the log shows where the reply
                                         // stopped. For example, a reply with data but neither
                                         // result nor retry info logs "result is null,retryInfo is
                                         // null".
                                         if (bean != null) {
                                             TouFangBean.AppLogBeanResultV2 resultV2 = bean.getData();
                                             if (resultV2 != null) {
                                                 TouFangBean.Result result = resultV2.getResult();
                                                 if (result != null) {
                                                     String adFrom = result.getAdFrom();
                                                     String action = Utils.getInitAction(adFrom);
                                                     // An empty action means adFrom is not one of the
                                                     // three Utils constants. Then no native call is
                                                     // made, and logResult becomes "adFrom is " plus that
                                                     // value.
                                                     if (!TextUtils.isEmpty(action)) {
                                                         HashMap<String, Object> initParams = new HashMap<>();
                                                         initParams.put("adFrom", adFrom);
                                                         // The init action is sent before the callback flag
                                                         // is checked, so it goes out whatever the flag is.
                                                         TouFangActionResponse.getInstance().replyActionToNative(action, 1, initParams);
                                                         boolean callback = result.isCallback();
                                                         // The register action follows only when callback is
                                                         // true, and it carries the caller's type and adFrom.
                                                         if (callback) {
                                                             String regAction = Utils.getRegisterAction(adFrom);
                                                             HashMap<String, Object> registerParams = new HashMap<>();
                                                             registerParams.put("type", type);
                                                             registerParams.put("adFrom", adFrom);
                                                             TouFangActionResponse.getInstance().replyActionToNative(regAction, 1, registerParams);
                                                         }
                                                         // With callback false this reads "callback is
                                                         // false", even though the init action above was
                                                         // still sent.
                                                         logResult = "callback is " + callback;
                                                     } else {
                                                         logResult = "adFrom is " + adFrom;
                                                     }
                                                 } else {
                                                     logResult = "result is null";
                                                 }
                                                 // Retry info is read even when result was null or
                                                 // adFrom was unsupported, so a repeat can follow a
                                                 // reply that sent no action.
                                                 TouFangBean.RetryInfo info = resultV2.getRetryInfo();
                                                 if (info != null) {
                                                     if (info.isRetry()) {
                                                         int delay = info.getDelayDuration();
                                                         // The no-argument Handler binds to the looper of the
                                                         // thread running this callback. delay is in seconds,
                                                         // so 5 becomes 5000 ms.
                                                         new Handler().postDelayed(() -> {
                                                             // A fresh instance is built, so the body is rebuilt
                                                             // from the current config and device IDs, and the
                                                             // same type is passed on. Nothing here counts the
                                                             // repeats, so they continue for as long as replies
                                                             // ask for them.
                                                             new TouFangRegister().apply(type);
                                                         }, delay * 1000);
                                                     }
                                                     // The retry text is appended to whatever the result
                                                     // branch wrote, for example "callback is true,retry
                                                     // is true,delay is 5".
                                                     logResult += ",retry is " + info.isRetry() + ",delay is " + info.getDelayDuration();
                                                 } else {
                                                     logResult += ",retryInfo is null";
                                                 }
                                             } else {
                                                 logResult = "resultV2 is null";
                                             }
                                         } else {
                                             logResult = "touFangBean is null";
                                         }
                                         // One log per successful reply under from
                                         // "begin_register". It is written after any repeat has
                                         // been scheduled.
                                         HashMap<String, Object> logMap = new HashMap<>();
                                         logMap.put("oaid", AppSDK.getInstance().getAppSDKConfig().OAID);
                                         logMap.put("oaidThirdSdk", AppSDK.getInstance().getAppSDKConfig().OAID_MIIT);
                                         logMap.put("log_result", logResult);
                                         logMap.put("from", "begin_register");
                                         logMap.put("envId", uniqueId);
                                         logMap.put("activeLoginMatchId", AppSDK.getInstance().getAppSDKConfig().activeLoginMatchId);
                                         logMap.putAll(com.lanbero.gamesdk.common.utils.Utils.getAndroidIDsMap(AppSDK.getInstance().getActContext()));
                                         HTLogUtils.htLogEvent("sdk_event_liuliang", logMap, null);
                                     }
                                 }
                        );
            }
        });
    }

    /**
     * env 1 selects the test host, and any other value selects production.
     */
    @Override
    public String getHost() {
        if (AppSDK.getInstance().getAppSDKConfig().env == 1) {
            return UrlConst.SAPI_TEST;
        } else {
            return UrlConst.SAPI_PROD;
        }
    }

    @Override
    public String getApi() {
        return UrlConst.SAPI_REGISTER;
    }
}
