/*
 * Routes login-related actions between the game side and native platform code, handing most of the
 * work to UserLogin. onAction takes requests: direct logins go to UserLogin handlers, while
 * third-party "getcode" requests clear UserLogin.isLoginDialogShow and are forwarded to native
 * under a request name. onNativeAction takes the native replies: on success it wraps the extra in
 * an Action named either "user_login_show_dialog" (dialog showing) or the original request, so the
 * result is reported to the screen that asked; on failure it either shows a toast or replies an
 * error under the request name. The static isLoginDialogShow flag therefore decides how each reply
 * is reported, and "native-set-login-dialog-show" can set it from native.
 */
package com.lanbero.user;

import android.text.TextUtils;

import com.lanbero.gamesdk.common.AppSDK;
import com.lanbero.gamesdk.common.action.Action;
import com.lanbero.gamesdk.common.action.ActionCenter;
import com.lanbero.gamesdk.common.action.ActionResponse;
import com.lanbero.gamesdk.common.beans.UserInfo;
import com.lanbero.gamesdk.common.logs.Log;
import com.lanbero.gamesdk.common.utils.SafeMap;
import com.lanbero.gamesdk.common.utils.StrUtils;
import com.lanbero.gamesdk.common.utils.Utils;

import java.util.HashMap;
import java.util.Map;

public class UserActionResponse extends ActionResponse {

    public UserActionResponse() throws SingletonException {
    }

    /**
     * Returns the base class's per-class instance, or null if that lookup throws any exception.
     */
    public static UserActionResponse getInstance() {
        try {
            return getInstance(UserActionResponse.class);

        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void registerAction() {
        // Both the request names handled in onAction and the native reply names handled in
        // onNativeAction are registered to this one instance.
        UserActionResponse userResponse = getInstance();
        ActionCenter.getInstance().addAction("user-visitorlogin", userResponse);
        ActionCenter.getInstance().addAction("user-tokenlogin", userResponse);
        ActionCenter.getInstance().addAction("user-codelogin", userResponse);
        ActionCenter.getInstance().addAction("send_verify_code", userResponse);
        ActionCenter.getInstance().addAction("user-logout", userResponse);
        ActionCenter.getInstance().addAction("user_login_show_dialog", userResponse);
        ActionCenter.getInstance().addAction("qq_login", userResponse);
        ActionCenter.getInstance().addAction("wx-getcode", userResponse);
        ActionCenter.getInstance().addAction("start_onekey_auth", userResponse);
        ActionCenter.getInstance().addAction("user-getuserinfo", userResponse);
        ActionCenter.getInstance().addAction("user-mobile-login", userResponse);
        ActionCenter.getInstance().addAction("old_sdk_udid_login", userResponse);
        ActionCenter.getInstance().addAction("user-facebook-login", userResponse);
        ActionCenter.getInstance().addAction("user-mobile-login-dialog-show", userResponse);
        ActionCenter.getInstance().addAction("oppo-getcode", userResponse);
        ActionCenter.getInstance().addAction("vivo-getcode", userResponse);
        ActionCenter.getInstance().addAction("xiaomi-getcode", userResponse);
        ActionCenter.getInstance().addAction("google-getcode", userResponse);
        ActionCenter.getInstance().addAction("sdk-sync-wx-userinfo", userResponse);
        ActionCenter.getInstance().addAction("douyin-getcode", userResponse);
        ActionCenter.getInstance().addAction("native-reply-action-qq-login-code", userResponse);
        ActionCenter.getInstance().addAction("native-reply-wx-getcode", userResponse);
        ActionCenter.getInstance().addAction("native-reply-start-onekey-auth", userResponse);
        ActionCenter.getInstance().addAction("native-set-login-dialog-show", userResponse);
        ActionCenter.getInstance().addAction("native-user-visitorlogin", userResponse);
        ActionCenter.getInstance().addAction("native-addiction-config", userResponse);
        ActionCenter.getInstance().addAction("native-user-facebook-login-reply", userResponse);
        ActionCenter.getInstance().addAction("real-name-success", userResponse);
        ActionCenter.getInstance().addAction("native-reply-oppo-getcode", userResponse);
        ActionCenter.getInstance().addAction("sdk-get-oppo-info-try-reply", userResponse);
        ActionCenter.getInstance().addAction("native-reply-vivo-getcode", userResponse);
        ActionCenter.getInstance().addAction("sdk-get-vivo-info-try-reply", userResponse);
        ActionCenter.getInstance().addAction("native-reply-xiaomi-getcode", userResponse);
        ActionCenter.getInstance().addAction("sdk-get-xiaomi-info-try-reply", userResponse);
        ActionCenter.getInstance().addAction("native-reply-action-douyin-login-code", userResponse);
        ActionCenter.getInstance().addAction("sdk-get-tap-info-try-reply", userResponse);
        ActionCenter.getInstance().addAction("native-reply-action-tap-login-code", userResponse);
        ActionCenter.getInstance().addAction("cancel-real-name", userResponse);
    }

    @Override
    public void onAction(Action act) {
        switch (act.action) {
            case "user-visitorlogin":
                UserLogin.handleVisitorLogin(act);
                break;
            case "user-codelogin":
                UserLogin.handleCodeLogin(act);
                break;
            case "user-mobile-login":
                // Mobile login reuses the code-login path, tagged "tp" = "app-mobile"; with a null
                // extra nothing is added before the handler runs.
                if (act.extra != null) act.extra.put("tp", "app-mobile");
                UserLogin.handleCodeLogin(act);
                break;
            case "user-tokenlogin":
                UserLogin.handleTokenLogin(act);
                break;
            case "send_verify_code":
                UserLogin.handleSendVerifyCode(act);
                break;
            case "user-getuserinfo":
                // Reads the cached user info under "userinfo", the same key that cancel-real-name
                // removes; with no cache the reply is error 10048 with that code's localized
                // message.
                UserInfo userInfo = Utils.getObjectByKey("userinfo", UserInfo.class);
                if (userInfo != null) {
                    Map<String, Object> userInfoMap = Utils.objectToMap(userInfo);
                    replyActionSuccess("user-getuserinfo", act.getTag(), userInfoMap);
                } else {
                    replyActionError("user-getuserinfo", act.getTag(),
                            10048, StrUtils.getString(10048));
                }
                break;
            case "user-logout":
                UserLogin.handleLogout(act);
                break;
            case "user_login_show_dialog":
                // An empty CodeBook stops the dialog and shows a toast on the UI thread saying
                // initialization failed and to check the network.
                if (TextUtils.isEmpty(AppSDK.getInstance().getCodeConfig().CodeBook)) {
                    AppSDK.getInstance().actContext.runOnUiThread(() -> Utils.showToast("游戏初始化失败,请检测网络"));
                    return;
                }
                UserLogin.handleShowLoginDialog(act);
                break;
            case "sdk-sync-wx-userinfo":
                UserLogin.isLoginDialogShow = false;
                if (act.extra != null)
                    act.extra.put("noLogin", "1");
                else
                    act.extra = new HashMap<>();
                act.extra.put("noLogin", "1");
                getInstance().replyActionToNative("native-wx-getcode", act.getTag(), act.extra);
                break;
            case "xiaomi-getcode":
                // Clearing the flag means a failing native reply for this request comes back as an
                // error on "xiaomi-getcode" rather than as a toast; the other getcode requests
                // below do the same under their own names.
                UserLogin.isLoginDialogShow = false;
                getInstance().replyActionToNative("native-xiaomi-getcode", act.getTag(), act.extra);
                break;
            case "wx-getcode":
                UserLogin.isLoginDialogShow = false;
                getInstance().replyActionToNative("native-wx-getcode", act.getTag(), act.extra);
                break;
            case "douyin-getcode":
                UserLogin.isLoginDialogShow = false;
                // Douyin and QQ requests go to native under "native-req-action-…" names, unlike
                // the "native-…-getcode" names of the others.
                getInstance().replyActionToNative("native-req-action-douyin-login-code", act.getTag(), act.extra);
                break;
            case "oppo-getcode":
                UserLogin.isLoginDialogShow = false;
                getInstance().replyActionToNative("native-oppo-getcode", act.getTag(), act.extra);
                break;
            case "vivo-getcode":
                UserLogin.isLoginDialogShow = false;
                getInstance().replyActionToNative("native-vivo-getcode", act.getTag(), act.extra);
                break;
            case "qq_login":
                UserLogin.isLoginDialogShow = false;
                getInstance().replyActionToNative("native-req-action-qq-login-code", act.getTag(), act.extra);
                break;
            case "start_onekey_auth":
                UserLogin.isLoginDialogShow = false;
                getInstance().replyActionToNative("native-start-onekey-auth", act.getTag(), act.extra);
                break;
            case "old_sdk_udid_login"://旧版本登录
                UserLogin.oldUdidLogin(act);
                break;
            case "user-facebook-login":
                // Unlike the getcode requests, this leaves the dialog flag unchanged.
                getInstance().replyActionToNative("native-user-facebook-login-req", act.getTag(), act.extra);
                break;
            case "user-mobile-login-dialog-show":
                UserLogin.handleShowMobileDialog(act);
                break;
            default:
                break;
        }
    }

    @Override
    public void onNativeAction(Action act) {
        switch (act.action) {
            case "native-reply-action-qq-login-code":
                // A missing meta counts as success; the action name built here decides whether the
                // QQ result goes to the dialog flow or back to the "qq_login" caller.
                if (act.meta == null || act.meta.errCode == 0) {
                    UserLogin.qqLogin(UserLogin.isLoginDialogShow ?
                            new Action("user_login_show_dialog", act.getTag(), act.extra)
                            : new Action("qq_login", act.getTag(), act.extra)); //登录loading 界面
                } else {
                    if (UserLogin.isLoginDialogShow) {
                        Utils.showToast(act.meta.errMsg);
                    } else {
                        replyActionError("qq_login", act.getTag(), act.meta.errCode, act.meta.errMsg);
                    }
                }
                break;
            case "native-reply-wx-getcode":

                // Read from the echoed extra: "noLogin" = "1" gives false (user-info sync), while
                // any other value, including a missing key (default "2"), gives true.
                boolean isLogin = isLogin(act);

                if (act.meta == null) {
                    Action action = UserLogin.isLoginDialogShow ?
                            new Action("user_login_show_dialog", act.getTag(), act.extra)
                            : new Action("wx-getcode", act.getTag(), act.extra); //登录loading 界面
                    if (isLogin) {
                        UserLogin.wechatLogin(action);
                    } else {
                        // The sync path always answers under "sdk-sync-wx-userinfo", whether or
                        // not the dialog is showing.
                        UserLogin.weChatToGetUserInfo(new Action("sdk-sync-wx-userinfo", act.getTag(), act.extra));
                    }

                } else if (act.meta.errCode != 0) {
                    if (UserLogin.isLoginDialogShow) {
                        Utils.showToast(act.meta.errMsg);
                    } else {
                        // The error goes back under whichever request started the flow, picked by
                        // the same noLogin flag.
                        if (isLogin)
                            replyActionError("wx-getcode",
                                    act.getTag(), act.meta.errCode, act.meta.errMsg);
                        else
                            replyActionError("sdk-sync-wx-userinfo",
                                    act.getTag(), act.meta.errCode, act.meta.errMsg);
                    }
                }
                break;
            case "native-reply-action-douyin-login-code":
                // Each platform reply shares one handler; the type string picks the request name
                // and the login type.
                handleLoginReturnInfo("app-douyin", act);
                break;
            case "native-reply-xiaomi-getcode":
                handleLoginReturnInfo("app-xiaomi", act);
                break;
            case "native-reply-oppo-getcode":
                handleLoginReturnInfo("app-oppo", act);
                break;
            case "native-reply-vivo-getcode":
                handleLoginReturnInfo("app-vivo", act);
                break;
            case "native-reply-action-tap-login-code":
                handleLoginReturnInfo("app-taptap", act);
                break;
            case "native-reply-start-onekey-auth":
                if (act.meta == null || act.meta.errCode == 0) {
                    UserLogin.handleOneKeyLogin(UserLogin.isLoginDialogShow ?
                            new Action("user_login_show_dialog", act.getTag(), act.extra)
                            : new Action("start_onekey_auth", act.getTag(), act.extra)); //登录loading 界面
                } else {
                    if (UserLogin.isLoginDialogShow) {
                        Log.d("TAG", "act.meta.errCode=" + act.meta.errCode);
                        // With the dialog showing, codes 10029 and 10026 switch the dialog to
                        // mobile login: the data carries the login config's showOtherLogin and
                        // isHiddenClose values, the back button is turned off, and the show action
                        // goes through ActionCenter so it takes the normal dialog path, including
                        // its CodeBook check. Other codes are only logged.
                        if (act.meta.errCode == 10029 || act.meta.errCode == 10026) {//切换手机
                            HashMap<String, Object> dataMap = new HashMap<String, Object>();
                            dataMap.put("dialogType", "app-one-key-mobile");
                            dataMap.put("fromOnekey", true);
                            dataMap.put("showOtherLogin", AppSDK.getInstance().getLoginConfig().isShowOtherLoginView());
                            dataMap.put("isHiddenClose", AppSDK.getInstance().getLoginConfig().isDialogHiddenClose());
                            //get_code 异常的情况 准备切换dialog 此时不要显示返回按钮
                            AppSDK.getInstance().getLoginConfig().setShowBack(false);
                            Action showAct = new Action("user_login_show_dialog", act.getTag(), dataMap); //登录loading 界面
                            ActionCenter.getInstance().dispatchActionToResponses(showAct);
                        }
                    } else {
                        replyActionError("start_onekey_auth", act.getTag(), act.meta.errCode, act.meta.errMsg);
                    }
                }
                break;
            case "native-set-login-dialog-show":
                // A missing or non-Boolean value leaves the flag as it was; extra itself must not
                // be null here.
                Object dialogShow = act.extra.get("dialogShow");
                if (dialogShow instanceof Boolean) {
                    UserLogin.isLoginDialogShow = (Boolean) dialogShow;
                }
                break;
            case "native-user-visitorlogin":
                UserLogin.visitorLogin(act);
                break;
            case "native-addiction-config":
                //防沉迷
                UserLogin.handleRealNameAuth(act);
                break;
            case "real-name-success":
                // The success handler runs first, then the same action goes through the
                // anti-addiction check like "native-addiction-config".
                UserLogin.handleRealNameSuccess(act);
                UserLogin.handleRealNameAuth(act);
                break;
            case "cancel-real-name":
                //实名放弃实名认证
                if (UserLogin.remLoginAction != null) {
                    Utils.removeObjectByKey("userinfo");
                    Utils.removeObjectByKey("sdk_info");
                    Utils.removeObjectByKey("sdk_last_info");
                    UserLogin.handleShowLoginDialog(UserLogin.remLoginAction);
                }
                break;
            case "sdk-get-oppo-info-try-reply":
            case "sdk-get-xiaomi-info-try-reply":
            case "sdk-get-vivo-info-try-reply":
            case "sdk-get-tap-info-try-reply":
                // All four platform try-replies re-run the dialog login check with the action
                // saved in UserLogin.mPreCheckAction, ignoring the reply's own content.
                UserLogin.checkLoginForDialog(UserLogin.mPreCheckAction);
                break;
            default:

                break;
        }
    }

    /**
     * E.g. "noLogin" = "1" gives false; "0" or no key gives true.
     */
    private boolean isLogin(Action act) {
        String noLogin = SafeMap.transformTo(act.extra, "noLogin", "2");
        if ("1".equals(noLogin)) return false;
        return true;
    }

    /**
     * Maps a reply type to its request name and login type, e.g. "app-oppo" gives "oppo-getcode"
     * and "app_oppo", and "app-taptap" gives "taptap-getcode" and "app_tap"; an unknown type
     * yields empty strings.
     */
    private void handleLoginReturnInfo(String type, Action act) {
        String action;
        String loginType;
        switch (type) {
            case "app-oppo":
                action = "oppo-getcode";
                loginType = "app_oppo";
                break;
            case "app-xiaomi":
                action = "xiaomi-getcode";
                loginType = "app_xiaomi";
                break;
            case "app-vivo":
                action = "vivo-getcode";
                loginType = "app_vivo";
                break;
            case "app-douyin":
                action = "douyin-getcode";
                loginType = "app_douyin";
                break;
            case "app-taptap":
                action = "taptap-getcode";
                loginType = "app_tap";
                break;
            default:
                action = "";
                loginType = "";
                break;
        }
        // A missing meta or errCode 0 continues the login through uniLoginMethod, addressed to the
        // dialog or to the request name as in the QQ and one-key cases.
        if (act.meta == null || act.meta.errCode == 0) {
            UserLogin.uniLoginMethod(type, loginType, UserLogin.isLoginDialogShow ?
                    new Action("user_login_show_dialog", act.getTag(), act.extra)
                    : new Action(action, act.getTag(), act.extra)); //登录loading 界面
            return;
        }
        // With the dialog showing, a failure only produces a toast and no error reply.
        if (UserLogin.isLoginDialogShow) {
            Utils.showToast(act.meta.errMsg);
            return;
        }
        // Without the dialog, the failure is answered under the request name chosen above, so the
        // caller that sent that getcode receives it.
        replyActionError(action, act.getTag(), act.meta.errCode, act.meta.errMsg);

    }
}
