/*
 * Receives native actions from ActionCenter and turns each one into a request object:
 * registration, purchase, activation, reward upload or register-callback. registerAction
 * subscribes the shared instance to four action names. onNativeAction dispatches on the action
 * name and splits native-action-applog further by an integer eventType. TouFangActive later uses
 * the same shared instance to reply an action back to native.
 */
package com.lanbero.toufang;

import com.lanbero.gamesdk.common.action.Action;
import com.lanbero.gamesdk.common.action.ActionCenter;
import com.lanbero.gamesdk.common.action.ActionResponse;
import com.lanbero.gamesdk.common.utils.SafeMap;

import java.util.Map;

public class TouFangActionResponse extends ActionResponse {
    private static final String TAG = "ApplogActionResponse";
    public TouFangActionResponse() throws ActionResponse.SingletonException { }

    /**
     * Returns null instead of throwing when the base class cannot provide the instance.
     */
    public static TouFangActionResponse getInstance() {
        try {
            return ActionResponse.getInstance(TouFangActionResponse.class);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Reads the purchase fields from action.extra and sends one TouFangPayChunk; a null extra
     * sends nothing.
     */
    private void purchaseEvent(Action action) {
        Map<String,Object> params = action.extra;
        if (params != null) {
            // The pay channel comes from the "type" key and the order id from "orderId".
            // Missing keys fall back to "", false, "" and 0.
            String payChannel = SafeMap.transformTo(params, "type", "");
            boolean state = SafeMap.transformTo(params, "state", false);
            String orderId = SafeMap.transformTo(params, "orderId", "");
            int orderFee = SafeMap.transformTo(params, "money", 0);
            // The raw money value goes through handleMoney before it is used as the fee.
            orderFee = com.lanbero.gamesdk.common.utils.Utils.handleMoney(orderFee);
            new TouFangPayChunk(payChannel, orderFee, orderId, state).apply();
        }
    }

    /**
     * Sends the registration with the "type" value from extra, or "" when that key is absent.
     */
    private void registerEvent(Action action) {
        String type = SafeMap.transformTo(action.extra, "type", "");
        new TouFangRegister().apply(type);
    }

    @Override
    public void onNativeAction(Action action) {
        switch (action.action) {
            case "native-action-applog":
                // eventType 1 is a registration and 2 is a purchase. A missing key yields 0,
                // which, like any other value, falls through and does nothing.
                int eventType = SafeMap.transformTo(action.extra, "eventType", 0);
                switch (eventType) {
                    case 1:
                        registerEvent(action);
                        break;
                    case 2:
                        purchaseEvent(action);
                        break;
                }
                break;
            case "native-event-active":
                new TouFangActive().apply();
                break;
            case "native-action-upload-info":
                // Only a reward callback is uploaded: extra must be non-null and callbackName must
                // be exactly "onReward". The extra map itself becomes ImportEvent's body, so it
                // gains the SDK and device keys.
                if (action.extra != null) {
                    String callbackName = SafeMap.transformTo(action.extra, "callbackName", "");
                    if ("onReward".equals(callbackName)) {
                        new ImportEvent(action.extra).apply();
                    }
                }
                break;
            case "native-register-callback":
                new TouFangRegisterCallback().apply();
                break;
            default:
                break;
        }
    }

    @Override
    public void registerAction() {
        // One instance is registered under four names, matching the four cases handled in
        // onNativeAction.
        TouFangActionResponse instance = getInstance();
        ActionCenter.getInstance().addAction("native-action-applog", instance);
        ActionCenter.getInstance().addAction("native-event-active", instance);
        ActionCenter.getInstance().addAction("native-action-upload-info", instance);
        ActionCenter.getInstance().addAction("native-register-callback", instance);
    }
}
