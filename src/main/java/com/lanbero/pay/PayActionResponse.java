/*
 * Keeps one instance registered for the game's pay action and four native replies, and holds the
 * pay dialog between them. A pay action builds and shows the dialog on the UI thread. The native
 * replies are answered to the game under the pay action's name, and they close the dialog once the
 * payment has ended. The dialog field is written only on the UI thread.
 */
package com.lanbero.pay;

import android.text.TextUtils;

import com.lanbero.gamesdk.common.AppSDK;
import com.lanbero.gamesdk.common.action.Action;
import com.lanbero.gamesdk.common.action.ActionCenter;
import com.lanbero.gamesdk.common.action.ActionResponse;
import com.lanbero.gamesdk.common.utils.SafeMap;
import com.lanbero.pay.dialog.PayDialog;

/**
 * The game's pay action opens the pay dialog; the native results of the payment (the pay
 * platforms, the order request, the dialog's close) answer that action to the game.
 */
public class PayActionResponse extends ActionResponse {
    /** The game's pay action, and the name of its answer. */
    public static final String PAY = "user-pay";
    /**
     * The dialog of the latest pay action; closeDialog sets it back to null.
     */
    private PayDialog payDialog;

    public PayActionResponse() throws SingletonException {
    }

    public static PayActionResponse getInstance() {
        try {
            return getInstance(PayActionResponse.class);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void registerAction() {
        PayActionResponse instance = getInstance();
        // The same instance handles all five names, so one object routes both the game's request
        // and the native results.
        ActionCenter.getInstance().addAction(PAY, instance);
        ActionCenter.getInstance().addAction("native-pay-finish", instance);
        ActionCenter.getInstance().addAction("native-alipay-reply", instance);
        ActionCenter.getInstance().addAction("native-create-pay-reply", instance);
        ActionCenter.getInstance().addAction("native-pay-real-auth-reply", instance);
    }

    @Override
    public void onAction(Action action) {
        if (PAY.equals(action.action)) {
            // orderId is the game's order; money is in yuan, as text.
            String orderId = SafeMap.transformTo(action.extra, "orderId", "");
            String money = SafeMap.transformTo(action.extra, "money", "0");
            AppSDK.getInstance().getActContext().runOnUiThread(() -> {
                // An empty orderId is passed as null, so the dialog gets no game order rather than
                // an empty one.
                payDialog = new PayDialog(action, TextUtils.isEmpty(orderId) ? null : orderId, money);
                payDialog.show();
            });
        }
    }

    @Override
    public void onNativeAction(Action action) {
        switch (action.action) {
            // The platform paid: the game gets success and the dialog closes.
            case "native-pay-finish":
                // The game's answer carries the tag the native action arrived with.
                replyActionSuccess(PAY, action.getTag());
                closeDialog();
                break;
            // A platform's failure ends the payment; its success is followed by native-pay-finish.
            case "native-alipay-reply":
                // A missing meta or errCode 0 sends nothing here; the game hears of success only
                // through native-pay-finish.
                if (action.meta != null && action.meta.errCode != 0) {
                    replyActionError(PAY, action.getTag(), action.meta.errCode, action.meta.errMsg);
                    closeDialog();
                }
                break;
            // The order request failed or the dialog was closed: the dialog has done its part.
            case "native-create-pay-reply":
            case "native-pay-real-auth-reply":
                // Only errors are answered; errCode 0 sends nothing and the dialog stays as it is.
                if (action.meta != null && action.meta.errCode != 0) {
                    replyActionError(PAY, action.getTag(), action.meta.errCode, action.meta.errMsg);
                }
                break;
            default:
                break;
        }
    }

    private void closeDialog() {
        AppSDK.getInstance().getActContext().runOnUiThread(() -> {
            // Checked on the UI thread, so a reply that comes after the dialog has already closed
            // only clears the field.
            if (payDialog != null && payDialog.isShowing()) {
                payDialog.dismiss();
            }
            payDialog = null;
        });
    }
}
