/*
 * Reports a finished payment to the pay-chunk endpoint and, depending on the reply, sends init and
 * pay actions for the ad source to native code and writes log events. The constructor builds the
 * JSON body once from the SDK config, the stored environment info and the device IDs. apply()
 * posts that body from the UI thread, and this same object supplies the host and the path. On
 * success, the reply's adFrom picks the actions from Utils, and when the reply asks for a
 * callback, each entry of its money list is scheduled through sendPayChunk after that entry's own
 * delay. The failure path and the success path each write a log event, and each fired chunk writes
 * one more.
 */
package com.lanbero.toufang;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.lanbero.gamesdk.common.AppSDK;
import com.lanbero.gamesdk.common.action.Action;
import com.lanbero.gamesdk.common.beans.AppPayLogBean;
import com.lanbero.gamesdk.common.beans.EnvCombSdkInfo;
import com.lanbero.gamesdk.common.network.EasyHttp;
import com.lanbero.gamesdk.common.network.config.IRequestApi;
import com.lanbero.gamesdk.common.network.config.IRequestServer;
import com.lanbero.gamesdk.common.network.listener.OnHttpListener;
import com.lanbero.gamesdk.common.utils.HTLogUtils;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Implements both IRequestServer and IRequestApi, so EasyHttp takes the host from getHost and the
 * path from getApi of the instance passed to api().
 */
public class TouFangPayChunk implements IRequestServer, IRequestApi {

    /**
     * Read in the constructor from the stored "sdk_last_info" record, and null when there is no
     * record. Each log map in this class sends it as "envId", even when it is null.
     */
    String uniqueId = null;

    /**
     * Request body, filled once in the constructor and posted as JSON by apply().
     */
    HashMap<String, Object> params;
    /**
     * Pay channel from the caller. Logs carry it as "payChannel", and each native pay action
     * carries it as "type".
     */
    String type;
    String orderId;
    /**
     * The caller's full order amount. The request sends it as "money", and logs and each chunk
     * action ("realMoney") reuse it, while each chunk's own amount from the reply is converted
     * separately into "tempMoney".
     */
    int orderMoney;
    /**
     * State flag from the caller, copied unchanged into the body, into every log map and into each
     * pay action.
     */
    boolean state;

    /**
     * uniqueId enters the body only when the stored info exists and its id is non-empty. The
     * device-ID map is merged before oaid and oaidThirdSdk are put, so those two values replace
     * any same-named keys from that map.
     */
    public TouFangPayChunk(String type, int money, String orderId, boolean state) {
        params = new HashMap<>();
        this.orderMoney = money;
        this.state = state;
        this.type = type;
        this.orderId = orderId;
        params.put("activeLoginMatchId", AppSDK.getInstance().getAppSDKConfig().activeLoginMatchId);
        params.put("gameId", AppSDK.getInstance().getAppSDKConfig().GameID);
        params.put("channel", AppSDK.getInstance().getAppSDKConfig().Channel);
        params.put("packageName", AppSDK.getInstance().getActContext().getPackageName());
        params.put("orderId", orderId);
        params.put("state", state);

        EnvCombSdkInfo info = com.lanbero.gamesdk.common.utils.Utils.getObjectByKey("sdk_last_info", EnvCombSdkInfo.class);
        if (info != null) {
            uniqueId = info.getUniqueId();
        }
        if(!TextUtils.isEmpty(uniqueId)){
            params.put("uniqueId", uniqueId);
        }
        params.put("money", money);
        params.putAll(com.lanbero.gamesdk.common.utils.Utils.getAndroidIDsMap(AppSDK.getInstance().getActContext()));
        params.put("oaid", AppSDK.getInstance().getAppSDKConfig().OAID);
        params.put("oaidThirdSdk", AppSDK.getInstance().getAppSDKConfig().OAID_MIIT);
    }

    /**
     * Switches to the activity's UI thread before posting, and hands EasyHttp the activity
     * lifecycle from AppSDK. The reply arrives in the listener below, and each call to apply()
     * sends the same body again.
     */
    public void apply() {
        AppSDK.getInstance().getActContext().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                EasyHttp.post(AppSDK.getInstance().getActivityLifecycle())
                        .api(TouFangPayChunk.this)
                        .json(params)
                        .request(new OnHttpListener<AppPayLogBean>() {
                                    @Override
                                    public void onFail(Exception e) {
                                        // A failed request schedules no action. It only logs the
                                        // order fields and the exception text under from "pay".
                                        HashMap<String, Object> logMap = new HashMap<>();
                                        logMap.put("oaid", AppSDK.getInstance().getAppSDKConfig().OAID);
                                        logMap.put("oaidThirdSdk", AppSDK.getInstance().getAppSDKConfig().OAID_MIIT);
                                        logMap.put("from", "pay");
                                        logMap.put("envId", uniqueId);
                                        logMap.put("state", state);
                                        logMap.put("money", orderMoney);
                                        logMap.put("orderId", orderId);
                                        logMap.put("payChannel", type);
                                        logMap.put("exception", e.toString());
                                        logMap.put("activeLoginMatchId", AppSDK.getInstance().getAppSDKConfig().activeLoginMatchId);
                                        logMap.putAll(com.lanbero.gamesdk.common.utils.Utils.getAndroidIDsMap(AppSDK.getInstance().getActContext()));
                                        HTLogUtils.htLogEvent("sdk_event_liuliang", logMap, null);
                                    }

                                    @Override
                                    public void onSucceed(AppPayLogBean bean) {
                                        // Summary payload that the log stores as its "message"
                                        // string. "num" is always 1, and "chunk" holds the money
                                        // list text only when that list was non-empty.
                                        JSONObject message = new JSONObject();
                                        //触发Action
                                        String chunks = "";
                                        String logResult = "";
                                        // logResult becomes the "log_result" text of the summary log, and
                                        // every branch below sets it.
                                        if (bean == null || bean.getData() == null) {
                                            logResult = "Data is null";
                                        } else {
                                            // adFrom in the reply decides the ad source. Utils
                                            // returns an empty action for any value other than its
                                            // three constants, and in that case only logResult is
                                            // set.
                                            String adFrom = bean.getData().getAdFrom();
                                            // For example, "adqv3" maps to "native-pay-gdt", and
                                            // "xingguang" maps to the same pay action as
                                            // "toutiaov2". An unknown value like "abc" gives "",
                                            // so logResult reads "adFrom:abcis not support" and
                                            // nothing goes to native code.
                                            if (TextUtils.isEmpty(Utils.getPayAction(adFrom))) {
                                                logResult = "adFrom:" + adFrom + "is not support";
                                            } else {
                                                // The init action goes to native code with status 1
                                                // and only adFrom as extra. It is sent before any
                                                // chunk is scheduled, and it is sent even when the
                                                // reply asks for no callback.
                                                String initAction = Utils.getInitAction(adFrom);
                                                HashMap<String, Object> initParams = new HashMap<>();
                                                initParams.put("adFrom", adFrom);
                                                TouFangActionResponse.getInstance().replyActionToNative(initAction, 1, initParams);
                                                // isCallback decides whether any pay action goes
                                                // out. When it is false, only the init action above
                                                // was sent, and logResult records
                                                // "isCallback:false".
                                                if (bean.getData().isCallback()) {
                                                    List<AppPayLogBean.MoneyArr> moneyArr = bean.getData().getMoney();
                                                    // With size 0 nothing is scheduled and chunks
                                                    // stays empty, so "chunk" in the log is "".
                                                    logResult = "pay_total.size" + moneyArr.size();
                                                    if (moneyArr.size() > 0) {
                                                        // Each entry is scheduled on its own, counted from
                                                        // this callback. With delays 0, 5 and 10, the
                                                        // actions fire about 0, 5 and 10 seconds from now,
                                                        // not one after another.
                                                        for (int i = 0; i < moneyArr.size(); i++) {
                                                            AppPayLogBean.MoneyArr chunk = moneyArr.get(i);
                                                            try {
                                                                // Each chunk carries its own orderId, money and
                                                                // delay from the reply; type, state and adFrom are
                                                                // the same for all of them.
                                                                sendPayChunk(chunk.getOrderId(), type, chunk.getMoney(), chunk.getDelay(), state, adFrom);
                                                            } catch (Exception e) {
                                                                // A failure while scheduling one chunk is logged
                                                                // under "sdk_event_toutiao" and does not stop the
                                                                // loop, so later chunks are still scheduled. The try
                                                                // covers only the scheduling call, since the chunk's
                                                                // body runs later on the looper.
                                                                HashMap<String, Object> errorMap = new HashMap<>();
                                                                errorMap.put("oaid", AppSDK.getInstance().getAppSDKConfig().OAID);
                                                                errorMap.put("oaidThirdSdk", AppSDK.getInstance().getAppSDKConfig().OAID_MIIT);
                                                                // Inside this branch isCallback is already true, so
                                                                // this value is true whenever it is written.
                                                                errorMap.put("result", bean.getData() != null && bean.getData().isCallback());
                                                                errorMap.put("from", "pay_total");
                                                                errorMap.put("envId", uniqueId);
                                                                errorMap.put("state", state);
                                                                errorMap.put("money", orderMoney);
                                                                errorMap.put("orderId", orderId);
                                                                errorMap.put("payChannel", type);
                                                                errorMap.put("activeLoginMatchId", AppSDK.getInstance().getAppSDKConfig().activeLoginMatchId);
                                                                errorMap.put("error_message", e.toString());
                                                                errorMap.putAll(com.lanbero.gamesdk.common.utils.Utils.getAndroidIDsMap(AppSDK.getInstance().getActContext()));
                                                                HTLogUtils.htLogEvent("sdk_event_toutiao", errorMap, null);
                                                            }
                                                        }
                                                        // Set after the loop, even if scheduling failed for
                                                        // some chunks, so the list text in the log does not
                                                        // show which chunks were actually scheduled.
                                                        chunks = moneyArr.toString();
                                                    }
                                                } else {
                                                    logResult = "isCallback:" + bean.getData().isCallback();
                                                }

                                            }
                                        }

                                        // JSONObject.put declares a checked JSONException. If it
                                        // fails, only the stack trace is printed, and the summary
                                        // log below still goes out.
                                        try {
                                            message.put("orderId", orderId);
                                            message.put("num", 1);
                                            message.put("channel", type);
                                            message.put("state", state);
                                            message.put("chunk", chunks);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        // Summary log for the whole reply under from "pay_total".
                                        // It is written after the branches above, whether or not
                                        // any chunk was scheduled.
                                        HashMap<String, Object> map = new HashMap<>();
                                        map.put("oaid", AppSDK.getInstance().getAppSDKConfig().OAID);
                                        map.put("oaidThirdSdk", AppSDK.getInstance().getAppSDKConfig().OAID_MIIT);
                                        map.put("log_result", logResult);
                                        map.put("from", "pay_total");
                                        map.put("envId", uniqueId);
                                        map.put("state", state);
                                        map.put("money", orderMoney);
                                        map.put("orderId", orderId);
                                        map.put("payChannel", type);
                                        map.put("activeLoginMatchId", AppSDK.getInstance().getAppSDKConfig().activeLoginMatchId);
                                        map.put("message", message.toString());
                                        map.putAll(com.lanbero.gamesdk.common.utils.Utils.getAndroidIDsMap(AppSDK.getInstance().getActContext()));
                                        HTLogUtils.htLogEvent("sdk_event_liuliang", map, null);
                                    }
                                }
                        );
            }
        });
    }


    /**
     * env 1 selects the test host, and any other value, including 0, selects production.
     */
    @Override
    public String getHost() {
        if (AppSDK.getInstance().getAppSDKConfig().env == 1) {
            return UrlConst.SAPI_TEST;
        } else {
            return UrlConst.SAPI_PROD;
        }
    }

    /**
     * Endpoint path that EasyHttp uses with the host above.
     */
    @Override
    public String getApi() {
        return UrlConst.SAPI_PAY_CHUNK;
    }


    /**
     * Posts one chunk to the main looper after delay seconds, so a delay of 3 becomes 3000 ms, and
     * 0 or less runs once the looper reaches it. When it fires, it sends the source's pay action
     * with status 1 to native code and logs under from "pay_chunk". The parameters orderId, type
     * and state hide the fields of the same names, while orderMoney and uniqueId still come from
     * the fields.
     */
    private void sendPayChunk(String orderId, String type, int money, int delay, boolean state, String adFrom) {
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            JSONObject message = new JSONObject();
            // The chunk's amount from the reply is converted by handleMoney and reported as
            // "tempMoney", next to the caller's full amount as "realMoney".
            int tempMoney = com.lanbero.gamesdk.common.utils.Utils.handleMoney(money);
            // The action is looked up again when the chunk fires, from the same adFrom that
            // apply() already found to give a non-empty pay action.
            String action = Utils.getPayAction(adFrom);
            Action act = new Action(action, 1);
            act.extra = new HashMap<>();
            act.extra.put("orderId", orderId);
            act.extra.put("tempMoney", tempMoney);
            act.extra.put("realMoney", orderMoney);
            act.extra.put("type", type);
            act.extra.put("state", state);
            act.extra.put("adFrom", adFrom);
            TouFangActionResponse.getInstance().replyActionToNative(act);
            try {
                message.put("name", "gift");
                message.put("orderId", orderId);
                message.put("num", 1);
                message.put("channel", type);
                message.put("state", state);
                message.put("money", tempMoney);
            } catch (Exception e) {
                e.printStackTrace();
            }

            HashMap<String, Object> map = new HashMap<>();
            map.put("oaid", AppSDK.getInstance().getAppSDKConfig().OAID);
            map.put("oaidThirdSdk", AppSDK.getInstance().getAppSDKConfig().OAID_MIIT);
            // Here "result" carries the state flag, while in the scheduling error map it carries
            // the callback flag.
            map.put("result", state);
            map.put("from", "pay_chunk");
            map.put("envId", uniqueId);
            map.put("state", state);
            // "money" stays the caller's order amount, and the converted chunk amount goes under
            // "toufangMoney".
            map.put("money", orderMoney);
            map.put("orderId", orderId);
            map.put("payChannel", type);
            map.put("sdk_adFrom", adFrom);
            map.put("toufangMoney", tempMoney);
            map.put("activeLoginMatchId", AppSDK.getInstance().getAppSDKConfig().activeLoginMatchId);
            map.put("message", message.toString());
            map.putAll(com.lanbero.gamesdk.common.utils.Utils.getAndroidIDsMap(AppSDK.getInstance().getActContext()));
            HTLogUtils.htLogEvent("sdk_event_liuliang", map, null);
        }, delay * 1000);
    }


}
