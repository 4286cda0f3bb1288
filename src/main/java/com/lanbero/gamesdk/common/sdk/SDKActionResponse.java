/*
 * Handles four named actions from ActionCenter: game init, showing and hiding a loading view, and
 * a plain dialog. registerAction binds the names to the shared instance, and onAction and
 * onNativeAction both go through one switch, so an action behaves the same whichever way it
 * arrives. The UI actions run on the UI thread of AppSDK's current activity; game init posts a
 * request and answers the caller using the action's tag.
 */
package com.lanbero.gamesdk.common.sdk;

import android.app.AlertDialog;

import com.alibaba.fastjson.JSON;
import com.lanbero.gamesdk.common.AppSDK;
import com.lanbero.gamesdk.common.action.Action;
import com.lanbero.gamesdk.common.action.ActionCenter;
import com.lanbero.gamesdk.common.action.ActionResponse;
import com.lanbero.gamesdk.common.beans.GameInitData;
import com.lanbero.gamesdk.common.beans.HttpData;
import com.lanbero.gamesdk.common.logs.Log;
import com.lanbero.gamesdk.common.network.EasyHttp;
import com.lanbero.gamesdk.common.network.listener.OnHttpListener;
import com.lanbero.gamesdk.common.request.GameInitApi;
import com.lanbero.gamesdk.common.utils.SafeMap;
import com.lanbero.gamesdk.common.utils.loading.KProgressHUD;

import java.util.ArrayList;

/**
 * The core's own actions: game init, the loading view and the plain dialog.
 */
public class SDKActionResponse extends ActionResponse {
    private static final String TAG = "SDKActionResponse";
    /**
     * The loading view now shown, or null. It is only touched inside runOnUiThread blocks, so
     * shows and hides run in the order they were posted.
     */
    private KProgressHUD loading;

    public SDKActionResponse() throws SingletonException {
    }

    /**
     * Returns the base class's shared instance, or null if that lookup throws.
     */
    public static SDKActionResponse getInstance() {
        try {
            return getInstance(SDKActionResponse.class);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void registerAction() {
        // Registers the shared instance rather than this, so every name reaches the same object
        // and therefore the same loading field.
        SDKActionResponse instance = getInstance();
        ActionCenter.getInstance().addAction("game-init", instance);
        ActionCenter.getInstance().addAction("show_loading", instance);
        ActionCenter.getInstance().addAction("hide_loading", instance);
        ActionCenter.getInstance().addAction("native-show-dialog", instance);
    }

    @Override
    public void onAction(Action action) {
        handle(action);
    }

    @Override
    public void onNativeAction(Action action) {
        handle(action);
    }

    private void handle(Action action) {
        // Names without a case fall through to default and are ignored, with no reply.
        switch (action.action) {
            case "game-init":
                gameInit(action);
                break;
            case "show_loading":
                AppSDK.getInstance().getActContext().runOnUiThread(() -> {
                    // A second show dismisses the first view before creating a new one, so only
                    // one is kept. The label is read from extra's title, with an empty default.
                    if (loading != null) loading.dismiss();
                    loading = KProgressHUD.create().setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                            .setLabel(SafeMap.transformTo(action.extra, "title", "")).setDimAmount(0.5F).show();
                });
                break;
            case "hide_loading":
                AppSDK.getInstance().getActContext().runOnUiThread(() -> {
                    // With no view shown, this only leaves loading as null.
                    if (loading != null) loading.dismiss();
                    loading = null;
                });
                break;
            case "native-show-dialog":
                // The dialog has a single OK button that closes it. Title and message are read
                // from extra, with empty defaults.
                AppSDK.getInstance().getActContext().runOnUiThread(() -> new AlertDialog.Builder(AppSDK.getInstance().getActContext())
                        .setTitle(SafeMap.transformTo(action.extra, "title", ""))
                        .setMessage(SafeMap.transformTo(action.extra, "message", ""))
                        .setPositiveButton(android.R.string.ok, null).show());
                break;
            default:
                break;
        }
    }

    /**
     * Loads the game's config; on success the code book, login order and pay list are set, the
     * caller is answered and the ads and activation report are started.
     */
    private void gameInit(Action action) {
        // Bound to AppSDK's activity lifecycle, so if that activity is destroyed before the reply
        // arrives, neither callback runs and the caller is not answered. The anonymous listener's
        // type argument makes PostRequest parse the reply as HttpData<GameInitData>.
        EasyHttp.post(AppSDK.getInstance().getActivityLifecycle()).api(new GameInitApi()).request(new OnHttpListener<HttpData<GameInitData>>() {
            @Override
            public void onSucceed(HttpData<GameInitData> result) {
                // The reply counts as failed when it or its data is missing, or when its meta
                // carries a non-zero code. Data present with no meta counts as success.
                if (result == null || result.getData() == null || (result.getMeta() != null && result.getMeta().getErrCode() != 0)) {
                    // Without meta the caller gets -1 and a generic message; a meta with code 5
                    // passes 5 and meta's own message.
                    int code = result != null && result.getMeta() != null ? result.getMeta().getErrCode() : -1;
                    String msg = result != null && result.getMeta() != null ? result.getMeta().getMessage() : "game init failed";
                    replyActionError("game-init", action.getTag(), code, msg);
                    return;
                }
                GameInitData data = result.getData();
                // Stores the code book as JSON text, replacing any earlier one.
                AppSDK.getInstance().getCodeConfig().CodeBook = JSON.toJSONString(data.getCodeBook());
                // The login order and pay list keep their earlier values when the reply leaves
                // them out. The pay list is copied into a new ArrayList.
                if (data.getLoginOrder() != null) AppSDK.getInstance().getLoginConfig().setLoginOrderConfig(data.getLoginOrder());
                if (data.getPayList() != null) AppSDK.getInstance().getPayConfig().setPayList(new ArrayList<>(data.getPayList()));
                // The configs are set before any reply goes out, so whatever reacts to the replies
                // reads the new values.
                replyActionSuccess("game-init", action.getTag());
                // Then notifies the native side of init and of activation, each time passing 1 and
                // no data.
                replyActionToNative("native-game-init", 1, null);
                replyActionToNative("native-event-active", 1, null);
            }

            @Override
            public void onFail(Exception e) {
                // A network failure after the last retry, a non-2xx status or a parse error ends
                // here. The caller gets -1 and the exception's message, or the text null if it has
                // none.
                Log.e(TAG, "game init failed: " + e);
                replyActionError("game-init", action.getTag(), -1, String.valueOf(e.getMessage()));
            }
        });
    }
}
