/*
 * Answers two native actions with one registered instance. After a login it builds the addiction
 * config from the two cached account records, and on request it shows the real-name dialog for
 * that action. The config reply goes back under the login's tag and always carries errCode 0, so
 * the receiver reads only the flags.
 */
package com.lanbero.realname;

import android.os.Handler;
import android.os.Looper;

import com.lanbero.gamesdk.common.action.Action;
import com.lanbero.gamesdk.common.action.ActionCenter;
import com.lanbero.gamesdk.common.action.ActionResponse;
import com.lanbero.gamesdk.common.beans.CombSdkInfo;
import com.lanbero.gamesdk.common.beans.EnvCombSdkInfo;
import com.lanbero.gamesdk.common.utils.Utils;
import com.lanbero.realname.dialog.RealNameAuthDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * The real-name module: after each login it tells the login module whether the player still has
 * to verify a real name ("native-addiction-config"), and it shows the real-name dialog.
 */
public class RealNameActionResponse extends ActionResponse {

    public RealNameActionResponse() throws SingletonException {
    }

    public static RealNameActionResponse getInstance() {
        try {
            return getInstance(RealNameActionResponse.class);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void registerAction() {
        RealNameActionResponse response = getInstance();
        ActionCenter.getInstance().addAction("native-user-login", response);
        ActionCenter.getInstance().addAction("native-show-real-name-auth", response);
    }

    @Override
    public void onAction(Action act) {
        // Game actions take the same path as native ones.
        onNativeAction(act);
    }

    @Override
    public void onNativeAction(Action act) {
        switch (act.action) {
            case "native-user-login":
                // Posted, so that it arrives after the login path has set UserLogin.loginAction.
                new Handler(Looper.getMainLooper()).post(() -> replyAddictionConfig(act.getTag()));
                break;
            case "native-show-real-name-auth":
                new RealNameAuthDialog(act).show();
                break;
            default:
                break;
        }
    }

    /**
     * realName: the player must verify (neither cached record is real-named); realNameOtherGame:
     * the platform account is real-named (in another game) but not this game's account.
     */
    private void replyAddictionConfig(int tag) {
        // Both records are read as JSON from the SDK's preferences; a missing or unreadable record
        // counts as not real-named.
        CombSdkInfo sdkInfo = Utils.getObjectByKey("sdk_info", CombSdkInfo.class);
        EnvCombSdkInfo lastInfo = Utils.getObjectByKey("sdk_last_info", EnvCombSdkInfo.class);
        boolean platformReal = sdkInfo != null && sdkInfo.isRealName();
        boolean gameReal = lastInfo != null && lastInfo.isRealName();
        Map<String, Object> extra = new HashMap<>();
        // For example, a real-named platform record with no game record gives realName false and
        // realNameOtherGame true. Two missing records give realName true and realNameOtherGame
        // false.
        extra.put("realName", !platformReal && !gameReal);
        extra.put("realNameOtherGame", platformReal && !gameReal);
        // A missing record or birthday sends "" rather than null.
        extra.put("birthday", sdkInfo == null || sdkInfo.getBirthday() == null ? "" : sdkInfo.getBirthday());
        Action config = new Action("native-addiction-config", tag, extra);
        config.meta = new Action.ActionMeta(0, "");
        replyActionToNative(config);
    }
}
