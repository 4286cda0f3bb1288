/*
 * Posts an already-built params map to the SAPI_ADDICTION_CALLBACK path and logs the outcome.
 * ImportEvent creates it with its own params after the server asks for a callback, so this body
 * matches the first request; the map is kept by reference rather than rebuilt. apply() does
 * nothing when AppLogKey is empty; otherwise it runs the EasyHttp post on the UI thread. Both
 * outcomes are logged to sdk_event_toutiao with from=updateStatus.
 */
package com.lanbero.toufang;

import android.text.TextUtils;

import com.lanbero.gamesdk.common.AppSDK;
import com.lanbero.gamesdk.common.beans.AppLogBean;
import com.lanbero.gamesdk.common.network.EasyHttp;
import com.lanbero.gamesdk.common.network.config.IRequestApi;
import com.lanbero.gamesdk.common.network.config.IRequestServer;
import com.lanbero.gamesdk.common.network.listener.OnHttpListener;
import com.lanbero.gamesdk.common.utils.HTLogUtils;

import java.util.HashMap;
import java.util.Map;

public class ImportEventNext implements IRequestServer, IRequestApi {
    /**
     * Held as given. It must be non-null, because mapToJson and the putAll calls in both callbacks
     * read it.
     */
    Map<String,Object> params;

    public ImportEventNext(Map<String,Object> params) {
        this.params = params;
    }

    public void apply() {
        if (TextUtils.isEmpty(AppSDK.getInstance().getAppSDKConfig().AppLogKey)) {
            return;
        }
        AppSDK.getInstance().getActContext().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                EasyHttp.post(AppSDK.getInstance().getActivityLifecycle())
                        .api(ImportEventNext.this)
                        .json(com.lanbero.gamesdk.common.utils.Utils.mapToJson(params))
                        .request(new OnHttpListener<AppLogBean>() {
                            // Unlike ImportEvent's failure log, this one includes params, merged
                            // after the fixed keys so that params entries win on a name clash.
                            @Override
                            public void onFail(Exception e) {
                                HashMap<String, Object> eventData = new HashMap<>();
                                eventData.put("from", "updateStatus");
                                eventData.put("result", "onFail");
                                eventData.put("exception", e.toString());
                                eventData.put("activeLoginMatchId", AppSDK.getInstance().getAppSDKConfig().activeLoginMatchId);
                                eventData.putAll(params);
                                HTLogUtils.htLogEvent("sdk_event_toutiao", eventData, null);
                            }

                            // The response body is not inspected, so every success, including a
                            // null result, is logged as onSucceed.
                            @Override
                            public void onSucceed(AppLogBean result) {
                                HashMap<String, Object> eventData = new HashMap<>();
                                eventData.put("from", "updateStatus");
                                eventData.put("result", "onSucceed");
                                eventData.put("activeLoginMatchId", AppSDK.getInstance().getAppSDKConfig().activeLoginMatchId);
                                eventData.putAll(params);
                                HTLogUtils.htLogEvent("sdk_event_toutiao", eventData, null);
                            }
                        });
            }
        });
    }

    @Override
    public String getApi() {
        return UrlConst.SAPI_ADDICTION_CALLBACK;
    }

    @Override
    public String getHost() {
        // Same host choice as ImportEvent: env 1 selects the test host, and any other value
        // selects production.
        return AppSDK.getInstance().getAppSDKConfig().env == 1 ? UrlConst.SAPI_TEST : UrlConst.SAPI_PROD;
    }
}
