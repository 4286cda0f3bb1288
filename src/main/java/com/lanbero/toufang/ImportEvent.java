/*
 * Builds a request body from a caller's map plus SDK config and device identifiers, posts it to
 * the SAPI_ADDICTION path, and records the outcome as an analytics event. The constructor fills
 * params, and apply() then posts that map through EasyHttp on the UI thread, with this object
 * supplying the host and path through getHost and getApi. When the server's AppLogBean data
 * reports isCallback, the same params map is handed to ImportEventNext, which posts it to a second
 * path. A failure is logged to sdk_event_toutiao, while a success or an empty result is logged to
 * sdk_event_liuliang.
 */
package com.lanbero.toufang;

import android.text.TextUtils;

import com.lanbero.gamesdk.common.AppSDK;
import com.lanbero.gamesdk.common.beans.AppLogBean;
import com.lanbero.gamesdk.common.beans.EnvCombSdkInfo;
import com.lanbero.gamesdk.common.network.EasyHttp;
import com.lanbero.gamesdk.common.network.config.IRequestApi;
import com.lanbero.gamesdk.common.network.config.IRequestServer;
import com.lanbero.gamesdk.common.network.listener.OnHttpListener;
import com.lanbero.gamesdk.common.utils.HTLogUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ImportEvent implements IRequestServer, IRequestApi {

    /**
     * The request body is the caller's map itself when one is passed, so the keys added in the
     * constructor also appear in that map and in anything else that holds it.
     */
    Map<String, Object> params;
    String uniqueId = null;

    public ImportEvent(Map<String,Object> params) {
        this.params = params;
        // A null argument gets a fresh empty map, so params is never null once construction
        // finishes.
        if (this.params == null) {
            this.params = new HashMap<>();
        }
        // These puts overwrite any same-named keys the caller supplied; for example, a caller's
        // own "channel" is replaced by the configured Channel.
        this.params.put("activeLoginMatchId", AppSDK.getInstance().getAppSDKConfig().activeLoginMatchId);
        this.params.put("gameId", AppSDK.getInstance().getAppSDKConfig().GameID);
        this.params.put("channel", AppSDK.getInstance().getAppSDKConfig().Channel);
        this.params.put("packageName", AppSDK.getInstance().getActContext().getPackageName());
        // uniqueId comes from the stored sdk_last_info object and is sent only when that object
        // exists and its id is non-empty. Otherwise the key keeps whatever the caller set, or
        // stays absent.
        EnvCombSdkInfo sdkInfo = com.lanbero.gamesdk.common.utils.Utils.getObjectByKey("sdk_last_info",
                EnvCombSdkInfo.class);
        if (sdkInfo != null) {
            uniqueId = sdkInfo.getUniqueId();
        }
        if (!TextUtils.isEmpty(uniqueId)) {
            this.params.put("uniqueId", uniqueId);
        }
        // Device id entries are merged after the fixed keys, so they win on a name clash. oaid and
        // oaidThirdSdk are put last and win over both.
        this.params.putAll(com.lanbero.gamesdk.common.utils.Utils.getAndroidIDsMap(AppSDK.getInstance()
                .getActContext()));
        this.params.put("oaid", AppSDK.getInstance().getAppSDKConfig().OAID);
        this.params.put("oaidThirdSdk", AppSDK.getInstance().getAppSDKConfig().OAID_MIIT);
    }

    public void apply() {
        // With no AppLogKey configured, nothing is sent and nothing is logged.
        if (TextUtils.isEmpty(AppSDK.getInstance().getAppSDKConfig().AppLogKey)) {
            return;
        }
        // The request is started from a Runnable on the activity's UI thread, and the callbacks
        // below read the same params reference.
        AppSDK.getInstance().getActContext().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                EasyHttp.post(AppSDK.getInstance().getActivityLifecycle())
                        .api(ImportEvent.this)
                        .json(com.lanbero.gamesdk.common.utils.Utils.mapToJson(params))
                        .request(new OnHttpListener<AppLogBean>() {
                            // On a failure only the exception text and the match id are logged,
                            // without params.
                            @Override
                            public void onFail(Exception e) {
                                HashMap<String, Object> eventData = new HashMap<>();
                                eventData.put("from", "addiction");
                                eventData.put("log_result", e.toString());
                                eventData.put("activeLoginMatchId", AppSDK.getInstance().getAppSDKConfig().activeLoginMatchId);
                                HTLogUtils.htLogEvent("sdk_event_toutiao", eventData, null);
                            }

                            @Override
                            public void onSucceed(AppLogBean result) {
                                if (result != null && result.getData() != null) {
                                    String logResult = "Not ImportEventNext";
                                    // Only a true callback flag starts the follow-up request. An
                                    // exception thrown while building or starting it is swallowed,
                                    // and the result is still recorded as "ImportEventNext".
                                    if (result.getData().isCallback()) {
                                        try {
                                            JSONObject origin = new JSONObject();
                                            origin.put("origin_event", "video_play");
                                            new ImportEventNext(params).apply();
                                        } catch (Exception e) {
                                            // ignored; the callback is still reported below
                                        }
                                        logResult = "ImportEventNext";
                                    }
                                    HashMap<String, Object> eventData = new HashMap<>();
                                    eventData.put("from", "addiction");
                                    eventData.put("log_result", logResult);
                                    eventData.put("activeLoginMatchId", AppSDK.getInstance().getAppSDKConfig().activeLoginMatchId);
                                    // params is merged after the three fixed keys, so a params
                                    // entry named from, log_result or activeLoginMatchId would
                                    // replace them.
                                    eventData.putAll(params);
                                    HTLogUtils.htLogEvent("sdk_event_liuliang", eventData, null);
                                } else {
                                    HashMap<String, Object> eventData = new HashMap<>();
                                    eventData.put("from", "addiction");
                                    eventData.put("log_result", "result is null");
                                    eventData.put("activeLoginMatchId", AppSDK.getInstance().getAppSDKConfig().activeLoginMatchId);
                                    eventData.putAll(params);
                                    HTLogUtils.htLogEvent("sdk_event_liuliang", eventData, null);
                                }
                            }
                        });
            }
        });
    }

    /**
     * Path for the first request; ImportEventNext uses SAPI_ADDICTION_CALLBACK with the same host
     * choice.
     */
    @Override
    public String getApi() {
        return UrlConst.SAPI_ADDICTION;
    }

    @Override
    public String getHost() {
        // An env of exactly 1 selects SAPI_TEST. Every other value selects SAPI_PROD.
        return AppSDK.getInstance().getAppSDKConfig().env == 1 ? UrlConst.SAPI_TEST : UrlConst.SAPI_PROD;
    }
}
