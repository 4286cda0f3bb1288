/*
 * Handles three native actions that start the AppLog analytics SDK, report a registration and
 * report a purchase, each gated on a non-empty AppLogKey in the shared SDK config. A static init
 * flag ties them together: register and pay reach GameReportHelper only after an init action has
 * set it, and otherwise just log "mInit is false". Every branch, whether it succeeds or refuses,
 * ends in reportLiuliangEvent, which sends a status string together with channel and device
 * identifiers through HTLogUtils. registerAction must run first so that ActionCenter routes the
 * three action names to the singleton.
 */
package com.lanbero.tt;

import android.text.TextUtils;

import com.bytedance.ads.convert.BDConvert;
import com.bytedance.applog.AppLog;
import com.bytedance.applog.InitConfig;
import com.bytedance.applog.game.GameReportHelper;
import com.lanbero.gamesdk.common.AppSDK;
import com.lanbero.gamesdk.common.action.Action;
import com.lanbero.gamesdk.common.action.ActionCenter;
import com.lanbero.gamesdk.common.action.ActionResponse;
import com.lanbero.gamesdk.common.utils.HTLogUtils;
import com.lanbero.gamesdk.common.utils.SafeMap;
import com.lanbero.gamesdk.common.utils.Utils;

import java.util.HashMap;

import org.json.JSONObject;

public class ApplogActionResponse extends ActionResponse {
    /**
     * Process-wide flag, set before AppLog.init runs, so a second init action reports "already
     * init" instead of initializing again; register and pay refuse to report until it is true.
     */
    private static boolean mInit = false;
    /**
     * Holds the adFrom value from the latest init action, defaulting to "toutiaov2" there; it
     * starts empty, so events sent before any init carry "".
     */
    private static String adFrom = "";

    /**
     * Builds one "sdk_event_liuliang" event where log_result is a status text (or a JSON string
     * for pay) and from names the branch ("init", "register" or "pay"). The Android ID entries are
     * added last with putAll, so any of their keys replace same-named entries set above.
     */
    private static void reportLiuliangEvent(String log_result, String from) {
        HashMap<String, Object> liuliangMap = new HashMap<>();
        liuliangMap.put("oaid", AppSDK.getInstance().getAppSDKConfig().OAID);
        liuliangMap.put("oaidThirdSdk", AppSDK.getInstance().getAppSDKConfig().OAID_MIIT);
        liuliangMap.put("channel_ad", AppSDK.getInstance().getAppSDKConfig().Channel);
        liuliangMap.put("log_result", log_result);
        liuliangMap.put("from", from);
        liuliangMap.put("adFrom", adFrom);
        liuliangMap.put("activeLoginMatchId", AppSDK.getInstance().getAppSDKConfig().activeLoginMatchId);

        liuliangMap.putAll(Utils.getAndroidIDsMap(AppSDK.getInstance().getActContext()));
        HTLogUtils.htLogEvent("sdk_event_liuliang", liuliangMap, null);
    }

    @Override
    public void onNativeAction(Action act) {
        switch (act.action) {
            case "native-init-toutiaov2":
                // Stored before the key check, so even the "AppLogKey is Empty" event already
                // carries the new adFrom.
                adFrom = SafeMap.transformTo(act.extra, "adFrom", "toutiaov2");
                if (TextUtils.isEmpty(AppSDK.getInstance().getAppSDKConfig().AppLogKey)) {
                    reportLiuliangEvent("AppLogKey is Empty", "init");
                    return;
                }
                if (!mInit) {
                    mInit = true;
                    InitConfig config = new InitConfig(
                            AppSDK.getInstance().getAppSDKConfig().AppLogKey,
                            AppSDK.getInstance().getAppSDKConfig().Channel);
                    config.setUriConfig(0);
                    config.setEnablePlay(true);
                    config.setAutoStart(true);
                    config.setImeiEnable(false);
                    config.setAutoTrackEnabled(true);
                    config.setLogEnable(false);
                    // The encrypt-and-compress switch and the converter hookup both run before
                    // AppLog.init; the converter is given AppLog.getInstance() rather than a
                    // config.
                    AppLog.setEncryptAndCompress(true);
                    BDConvert.getInstance().init(AppSDK.getInstance().getActContext(), AppLog.getInstance());
                    AppLog.init(AppSDK.getInstance().getActContext(), config,
                            AppSDK.getInstance().actContext);
                    reportLiuliangEvent("init success", "init");
                } else {
                    reportLiuliangEvent("already init", "init");
                }
                break;
            case "native-register-toutiaov2":
                if (TextUtils.isEmpty(AppSDK.getInstance().getAppSDKConfig().AppLogKey)) {
                    reportLiuliangEvent("AppLogKey is Empty", "register");
                    return;
                }
                if (mInit) {
                    String type = SafeMap.transformTo(act.extra, "type", "init");
                    GameReportHelper.onEventRegister(type, true);
                    reportLiuliangEvent("register success", "register");

                    // Sent only on success, with tag 1 and no extra; the refusal paths send no
                    // callback to native.
                    Action actionRegisterCallback = new Action("native-register-callback", 1, null);
                    getInstance().replyActionToNative(actionRegisterCallback);
                } else {
                    reportLiuliangEvent("mInit is false", "register");
                }
                break;
            case "native-pay-toutiaov2":
                if (TextUtils.isEmpty(AppSDK.getInstance().getAppSDKConfig().AppLogKey)) {
                    reportLiuliangEvent("AppLogKey is Empty", "pay");
                    return;
                }
                if (mInit) {
                    String orderId = SafeMap.transformTo(act.extra, "orderId", "");
                    // Missing keys fall back to 0, false or ""; tempMoney is the amount given to
                    // onEventPurchase, while realMoney only appears in the logged JSON.
                    int tempMoney = SafeMap.transformTo(act.extra, "tempMoney", 0);
                    boolean state = SafeMap.transformTo(act.extra, "state", false);
                    String type = SafeMap.transformTo(act.extra, "type", "");

                    int realMoney = SafeMap.transformTo(act.extra, "realMoney", 0);
                    // orderId fills two arguments, alongside a fixed "gift", a count of 1 and a
                    // "¥" currency string.
                    GameReportHelper.onEventPurchase("gift",
                            orderId,
                            orderId,
                            1,
                            type,
                            "¥",
                            state,
                            tempMoney);

                    // Mirrors the purchase fields plus realMoney, with state stored as
                    // "sdk_state"; put errors are swallowed, so the event still goes out with
                    // whatever was added, e.g. orderId "A1", tempMoney 6 gives
                    // {"orderId":"A1","tempMoney":6,...}.
                    JSONObject payInfo = new JSONObject();
                    try {
                        payInfo.put("orderId", orderId);
                        payInfo.put("tempMoney", tempMoney);
                        payInfo.put("sdk_state", state);
                        payInfo.put("type", type);
                        payInfo.put("realMoney", realMoney);
                    } catch (Exception e) {

                    }
                    reportLiuliangEvent(payInfo.toString(), "pay");
                } else {
                    reportLiuliangEvent("mInit is false", "pay");
                }
                break;
            default:
                break;
        }
    }

    public ApplogActionResponse() throws SingletonException {
    }

    /**
     * Returns the base class's per-class instance, or null if that lookup throws any exception.
     */
    public static ApplogActionResponse getInstance() {
        try {
            return getInstance(ApplogActionResponse.class);

        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void registerAction() {
        ApplogActionResponse instance = getInstance();
        ActionCenter.getInstance().addAction("native-init-toutiaov2", instance);
        ActionCenter.getInstance().addAction("native-register-toutiaov2", instance);
        ActionCenter.getInstance().addAction("native-pay-toutiaov2", instance);
    }
}
