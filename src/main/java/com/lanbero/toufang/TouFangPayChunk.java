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
import com.lanbero.gamesdk.common.network.request.PostRequest;
import com.lanbero.gamesdk.common.utils.HTLogUtils;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Reports one payment to the pay-chunk endpoint. The server reply decides which init action fires
 * and which per-chunk pay actions are scheduled, and every outcome is logged.
 */
public class TouFangPayChunk implements IRequestServer, IRequestApi {

    /**
     * This stays null when no "sdk_last_info" entry is stored, and it is still sent as envId in
     * every log map, so those logs can carry a null envId.
     */
    String uniqueId = null;

    HashMap<String, Object> params;
    String type;
    String orderId;
    int orderMoney;
    boolean state;

    /**
     * money is also kept as orderMoney so that each scheduled chunk can report it as realMoney
     * next to its own handled amount.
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
        // uniqueId goes into the request only when it is non-empty; an empty or missing id leaves
        // the key out entirely.
        if(!TextUtils.isEmpty(uniqueId)){
            params.put("uniqueId", uniqueId);
        }
        params.put("money", money);
        // Device IDs are added after the fixed keys, so an ID key that shares a name with an
        // earlier entry replaces it. oaid and oaidThirdSdk are put afterwards, so those two always
        // come from the config.
        params.putAll(com.lanbero.gamesdk.common.utils.Utils.getAndroidIDsMap(AppSDK.getInstance().getActContext()));
        params.put("oaid", AppSDK.getInstance().getAppSDKConfig().OAID);
        params.put("oaidThirdSdk", AppSDK.getInstance().getAppSDKConfig().OAID_MIIT);
    }

    /**
     * The request is started on the UI thread of the current activity and bound to the lifecycle
     * passed to EasyHttp.
     */
    public void apply() {
        AppSDK.getInstance().getActContext().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((PostRequest) EasyHttp.post(AppSDK.getInstance().getActivityLifecycle())
                        .api(TouFangPayChunk.this)
                        .json(params))
                        .request(new OnHttpListener<AppPayLogBean>() {
                                    // A failure is only logged; no action is replied and nothing
                                    // is retried.
                                    @Override
                                    public void onFail(Exception e) {
                                        HashMap<String, Object> m = new HashMap<>();
                                        m.put("oaid", AppSDK.getInstance().getAppSDKConfig().OAID);
                                        m.put("oaidThirdSdk", AppSDK.getInstance().getAppSDKConfig().OAID_MIIT);
                                        m.put("from", "pay");
                                        m.put("envId", uniqueId);
                                        m.put("state", state);
                                        m.put("money", orderMoney);
                                        m.put("orderId", orderId);
                                        m.put("payChannel", type);
                                        m.put("exception", e.toString());
                                        m.put("activeLoginMatchId", AppSDK.getInstance().getAppSDKConfig().activeLoginMatchId);
                                        m.putAll(com.lanbero.gamesdk.common.utils.Utils.getAndroidIDsMap(AppSDK.getInstance().getActContext()));
                                        HTLogUtils.htLogEvent("sdk_event_liuliang", m, null);
                                    }

                                    @Override
                                    public void onSucceed(AppPayLogBean s) {
                                        JSONObject message = new JSONObject();
                                        //触发Action
                                        String message2 = "";
                                        String m = "";
                                        // m becomes the "log_result" text of the summary log, and
                                        // every branch below sets it.
                                        if (s == null || s.getData() == null) {
                                            m = "Data is null";
                                        } else {
                                            String adForm = s.getData().getAdFrom();
                                            // An adFrom with no pay action is rejected before the
                                            // init action fires, so an unknown source triggers no
                                            // native action at all.
                                            if (TextUtils.isEmpty(Utils.getPayAction(adForm))) {
                                                m = "adFrom:" + adForm + "is not support";
                                            } else {
                                                String initAction = Utils.getInitAction(adForm);
                                                HashMap<String, Object> initParams = new HashMap<>();
                                                initParams.put("adFrom", adForm);
                                                TouFangActionResponse.getInstance().replyActionToNative(initAction, 1, initParams);
                                                // Without isCallback the init action has already
                                                // fired, but no chunk is scheduled.
                                                if (s.getData().isCallback()) {
                                                    List<AppPayLogBean.MoneyArr> moneyArr = s.getData().getMoney();
                                                    // With size 0 nothing is scheduled and message2
                                                    // stays empty, so "chunk" in the log is "".
                                                    m = "pay_total.size" + moneyArr.size();
                                                    if (moneyArr.size() > 0) {
                                                        for (int i = 0; i < moneyArr.size(); i++) {
                                                            AppPayLogBean.MoneyArr arr = moneyArr.get(i);
                                                            // If scheduling one chunk throws, it is logged under
                                                            // "sdk_event_toutiao" and the loop goes on with the
                                                            // next chunk.
                                                            try {
                                                                // Each chunk carries its own orderId, money and
                                                                // delay from the reply; type, state and adForm are
                                                                // the same for all of them.
                                                                sendPayChunk(arr.getOrderId(), type, arr.getMoney(), arr.getDelay(), state, adForm);
                                                            } catch (Exception e) {
                                                                HashMap<String, Object> m1 = new HashMap<>();
                                                                m1.put("oaid", AppSDK.getInstance().getAppSDKConfig().OAID);
                                                                m1.put("oaidThirdSdk", AppSDK.getInstance().getAppSDKConfig().OAID_MIIT);
                                                                m1.put("result", s.getData() != null && s.getData().isCallback());
                                                                m1.put("from", "pay_total");
                                                                m1.put("envId", uniqueId);
                                                                m1.put("state", state);
                                                                m1.put("money", orderMoney);
                                                                m1.put("orderId", orderId);
                                                                m1.put("payChannel", type);
                                                                m1.put("activeLoginMatchId", AppSDK.getInstance().getAppSDKConfig().activeLoginMatchId);
                                                                m1.put("error_message", e.toString());
                                                                m1.putAll(com.lanbero.gamesdk.common.utils.Utils.getAndroidIDsMap(AppSDK.getInstance().getActContext()));
                                                                HTLogUtils.htLogEvent("sdk_event_toutiao", m1, null);
                                                            }
                                                        }
                                                        message2 = moneyArr.toString();
                                                    }
                                                } else {
                                                    m = "isCallback:" + s.getData().isCallback();
                                                }

                                            }
                                        }

                                        // JSONObject.put declares a checked JSONException, hence
                                        // the try; the summary log below is sent even if it
                                        // throws.
                                        try {
                                            message.put("orderId", orderId);
                                            message.put("num", 1);
                                            message.put("channel", type);
                                            message.put("state", state);
                                            message.put("chunk", message2);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        // The summary is sent after every reply, whether or not
                                        // chunks were scheduled. Each chunk logs separately when
                                        // it fires.
                                        HashMap<String, Object> map = new HashMap<>();
                                        map.put("oaid", AppSDK.getInstance().getAppSDKConfig().OAID);
                                        map.put("oaidThirdSdk", AppSDK.getInstance().getAppSDKConfig().OAID_MIIT);
                                        map.put("log_result", m);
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


    @Override
    public String getHost() {
        // env 1 selects the test host; every other value goes to production.
        if (AppSDK.getInstance().getAppSDKConfig().env == 1) {
            return UrlConst.SAPI_TEST;
        } else {
            return UrlConst.SAPI_PROP;
        }
    }

    @Override
    public String getApi() {
        return UrlConst.SAPI_PAY_CHUNK;
    }


    /**
     * Runs on the main looper after delay seconds, e.g. delay 3 posts after 3000 ms. Chunks with
     * equal delays run in the order they were posted.
     */
    private void sendPayChunk(String orderId, String type, int money, int delay, boolean state, String adForm) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(() -> {
            JSONObject message = new JSONObject();
            // tempMoney is the chunk amount after handleMoney, while realMoney keeps the whole
            // order's money, so the native side receives both.
            int tempMoney = com.lanbero.gamesdk.common.utils.Utils.handleMoney(money);
            String action = Utils.getPayAction(adForm);
            Action act = new Action(action, 1);
            act.extra = new HashMap<>();
            act.extra.put("orderId", orderId);
            act.extra.put("tempMoney", tempMoney);
            act.extra.put("realMoney", orderMoney);
            act.extra.put("type", type);
            act.extra.put("state", state);
            act.extra.put("adFrom", adForm);
            // The native action goes out before the log entry is built and sent.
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
            // result here only mirrors state.
            map.put("result", state);
            map.put("from", "pay_chunk");
            map.put("envId", uniqueId);
            map.put("state", state);
            map.put("money", orderMoney);
            map.put("orderId", orderId);
            map.put("payChannel", type);
            map.put("sdk_adFrom", adForm);
            map.put("toufangMoney", tempMoney);
            map.put("activeLoginMatchId", AppSDK.getInstance().getAppSDKConfig().activeLoginMatchId);
            map.put("message", message.toString());
            map.putAll(com.lanbero.gamesdk.common.utils.Utils.getAndroidIDsMap(AppSDK.getInstance().getActContext()));
            HTLogUtils.htLogEvent("sdk_event_liuliang", map, null);
        }, delay * 1000);
    }


}
