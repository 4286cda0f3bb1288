/*
 * Handles two native requests from the game SDK's action dispatcher: one asks whether Alipay
 * payment is supported and the other runs an Alipay payment. registerAction binds both action
 * names to the shared instance from getInstance, and onNativeAction routes each incoming action by
 * its name. A payment reads orderInfo from the action's extra map and calls PayTask on a new
 * thread. The returned resultStatus then becomes one reply on native-alipay-reply plus an
 * analytics event built by sendAliPayEvent, and success also sends native-pay-finish.
 */
package com.lanbero.alipay;

import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.lanbero.gamesdk.common.AppSDK;
import com.lanbero.gamesdk.common.action.Action;
import com.lanbero.gamesdk.common.action.ActionCenter;
import com.lanbero.gamesdk.common.action.ActionResponse;
import com.lanbero.gamesdk.common.logs.Log;
import com.lanbero.gamesdk.common.utils.HTLogUtils;
import com.lanbero.gamesdk.common.utils.SafeMap;
import com.lanbero.gamesdk.common.utils.StrUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class AliPayActionResponse extends ActionResponse {

    private static final String TAG = "AliPayActionResponse";

    /**
     * 支付完成
     */
    private static final String PAY_STATUS_OK = "9000";

    /**
     * 支付失败
     */
    private static final String PAY_STATUS_ORDER_FAILED = "4000";

    /**
     * 重复请求
     */
    private static final String PAY_STATUS_REPEAT_REQUEST = "5000";

    /**
     * 取消支付
     */
    private static final String PAY_STATUS_CANCEL = "6001";

    /**
     * 网络错误
     */
    private static final String PAY_STATUS_NET_ERROR = "6002";

    /**
     * 未知1
     */
    private static final String PAY_STATUS_UNKNOWN_1 = "6004";

    /**
     * 未知2
     */
    private static final String PAY_STATUS_UNKNOWN_2 = "6006";

    /**
     * 未知3
     */
    private static final String PAY_STATUS_UNKNOWN_3 = "8000";


    @SuppressWarnings("unused")
    public AliPayActionResponse() throws ActionResponse.SingletonException {
    }

    /**
     * Returns the instance that ActionResponse.getInstance holds for this class; any exception
     * from that lookup is swallowed and null is returned, so callers receive null instead of an
     * error.
     */
    @SuppressWarnings("ConstantConditions")
    public static AliPayActionResponse getInstance() {
        try {
            return ActionResponse.getInstance(AliPayActionResponse.class);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void registerAction() {
        // Both action names map to the same instance, so both kinds of request arrive in this
        // object's onNativeAction.
        AliPayActionResponse actionResponse = AliPayActionResponse.getInstance();
        ActionCenter.getInstance().addAction("native-alipay-support-req", actionResponse);
        ActionCenter.getInstance().addAction("native-alipay-req", actionResponse);
    }

    @Override
    public void onAction(Action action) {
        // Only checks that the action name is non-null and throws NullPointerException otherwise;
        // no request is answered here.
        Objects.requireNonNull(action.action);
    }

    @Override
    public void onNativeAction(Action action) {
        // Action names other than the two registered ones fall through the switch with no reply.
        switch (action.action) {
            //判断支付宝是否可用
            case "native-alipay-support-req":
                // Always answers success, with the request's tag, without checking anything on the
                // device.
                replyActionNativeSuccess("native-alipay-support-reply", action.getTag());
                break;
            //支付宝支付
            case "native-alipay-req":
                handleAliPay(action);
                break;
        }
    }

    private void handleAliPay(Action action) {
        // When extra is null, nothing is sent back: there is no event and no reply.
        Map<String, Object> info = action.extra;
        if (null != info) {
            try {
                String orderInfo = SafeMap.transformTo(info, "orderInfo", "");
                // A missing or empty order string is rejected before any thread starts, with a
                // payfail event and error code 10073 on native-alipay-reply.
                if (TextUtils.isEmpty(orderInfo)) {
                    String errorMsg = StrUtils.getString(10073);
                    sendAliPayEvent("payfail", action, errorMsg);
                    replyActionErrorToNative("native-alipay-reply", action.getTag(), 10073, errorMsg);
                    return;
                }

                Runnable payRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // payV2 blocks until the Alipay flow ends, so it runs on this worker
                        // thread, with the SDK's current activity as context.
                        PayTask payTask = new PayTask(AppSDK.getInstance().getActContext());
                        Map<String, String> resultInfo = payTask.payV2(orderInfo, true);
                        Log.i(TAG, resultInfo.toString());
                        // Only resultStatus decides the outcome below; the other parts of the
                        // result are just logged.
                        PayResult payResult = new PayResult(resultInfo);
                        Log.i(TAG, "resultInfo: " + payResult.getResult());
                        String resultStatus = payResult.getResultStatus();
                        payResult.getMemo();

                        Log.d(TAG, "resultStatus = " + resultStatus);
                        // 判断resultStatus 为9000则代表支付成功
                        switch (resultStatus) {
                            // On success the paysuccess event is sent first, then a success reply
                            // on native-alipay-reply, then a separate native-pay-finish notice,
                            // all with the request's tag.
                            case PAY_STATUS_OK:
                                sendAliPayEvent("paysuccess", action, null);
                                replyActionNativeSuccess("native-alipay-reply", action.getTag());
                                replyActionNativeSuccess("native-pay-finish", action.getTag(), null);
                                break;
                            case PAY_STATUS_CANCEL: {
                                String errorMsg = StrUtils.getString(10074);
                                sendAliPayEvent("payfail", action, errorMsg);
                                replyActionErrorToNative("native-alipay-reply", action.getTag(), 10074, errorMsg);
                                break;
                            }
                            case PAY_STATUS_NET_ERROR: {
                                String errorMsg = StrUtils.getString(10075);
                                sendAliPayEvent("payfail", action, errorMsg);
                                replyActionErrorToNative("native-alipay-reply", action.getTag(), 10075, errorMsg);
                                break;
                            }
                            case PAY_STATUS_ORDER_FAILED: {
                                String errorMsg = StrUtils.getString(10076);
                                sendAliPayEvent("payfail", action, errorMsg);
                                replyActionErrorToNative("native-alipay-reply", action.getTag(), 10076, errorMsg);
                                break;
                            }
                            case PAY_STATUS_REPEAT_REQUEST: {
                                String errorMsg = StrUtils.getString(10077);
                                sendAliPayEvent("payfail", action, errorMsg);
                                replyActionErrorToNative("native-alipay-reply", action.getTag(), 10077, errorMsg);
                                break;
                            }
                            case PAY_STATUS_UNKNOWN_1:
                            case PAY_STATUS_UNKNOWN_2:
                            case PAY_STATUS_UNKNOWN_3: {
                                String errorMsg = StrUtils.getString(10078);
                                sendAliPayEvent("payfail", action, errorMsg);
                                replyActionErrorToNative("native-alipay-reply", action.getTag(), 10078, errorMsg);
                                break;
                            }
                            default: {
                                // 其他值就可以判断为支付失败，或者系统返回的错误
                                String errorMsg = StrUtils.getString(10079) + "| 支付宝错误代码" + resultStatus;
                                sendAliPayEvent("payfail", action, errorMsg);
                                replyActionErrorToNative("native-alipay-reply", action.getTag(), 10079, errorMsg);
                            }
                        }
                    }
                };

                // start returns at once, so handleAliPay finishes before the payment result is
                // known, and the reply comes later from the worker thread.
                Thread payThread = new Thread(payRunnable);
                payThread.start();
            } catch (Exception e) {
                // Only exceptions thrown before or while starting the thread reach this catch,
                // because run() executes on the worker thread. No payfail event is sent on this
                // path.
                String errorMsg = StrUtils.getString(10080);
                replyActionErrorToNative("native-alipay-reply", action.getTag(), 10080, errorMsg);
            }
        }
    }


    /**
     * Logs the outcome under sdk_c_pay through HTLogUtils, and when the action has an extra map it
     * also sends a native-action-applog action with the amount, order id and a success flag.
     */
    private void sendAliPayEvent(String state, Action action, String message) {
        Map<String, Object> map = new HashMap<>();
        map.put("pay_state", state);

        if (action != null) {
            Map<String, Object> payInfo = action.extra;
            if (payInfo != null) {
                // Missing keys fall back to an empty order id and an amount of 0.
                String orderId = SafeMap.transformTo(action.extra, "orderId", "");
                int submitAmount = SafeMap.transformTo(action.extra, "money", 0);
                map.put("order_id", orderId);
                map.put("pay_amount", submitAmount);


                Map<String, Object> appsFlyerParams = new HashMap<>();
                appsFlyerParams.put("money", submitAmount);
                appsFlyerParams.put("type", "aliPay");
                // Only the exact state paysuccess yields true, so every payfail call records
                // false.
                appsFlyerParams.put("state", state.equals("paysuccess"));
                appsFlyerParams.put("orderId", orderId);
                appsFlyerParams.put("eventType", 2);
                replyActionToNative(new Action("native-action-applog", 1, appsFlyerParams));
            }
        }
        map.put("pay_type", "aliPay");
        // Null or empty messages are left out, so the success event has no pay_callback key.
        if (!TextUtils.isEmpty(message)) {
            map.put("pay_callback", message);
        }
        HTLogUtils.htLogEvent("sdk_c_pay", map, null);

    }
}
