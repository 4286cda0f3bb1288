/*
 * Runs the SDK's account login from Action requests sent by native code. It decides between a
 * silent token check and a login dialog, then signs in by visitor, phone, one-key, WeChat-code, QQ
 * or other platform types. Most login types build the request from Utils.getCommonParams, store
 * its plain JSON under "xxms", encode it twice and post it through EasyHttp. A success goes
 * through saveUserInfo, which caches "allInfo", "userinfo", "sdk_info" and "sdk_last_info", and
 * then through onUserLogin, which reads those caches; saveUserInfo must therefore run first.
 * Static fields hold state shared across calls: loginAction is kept for handleRealNameSuccess to
 * send later, currentDialog is the open dialog, and isLoginDialogShow tracks it.
 */
package com.lanbero.user;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.alibaba.fastjson.JSON;
import com.lanbero.gamesdk.common.AppSDK;
import com.lanbero.gamesdk.common.action.Action;
import com.lanbero.gamesdk.common.action.ActionCenter;
import com.lanbero.gamesdk.common.beans.CombSdkInfo;
import com.lanbero.gamesdk.common.beans.EnvCombSdkInfo;
import com.lanbero.gamesdk.common.beans.HttpData;
import com.lanbero.gamesdk.common.beans.LoginData;
import com.lanbero.gamesdk.common.beans.ResultData;
import com.lanbero.gamesdk.common.beans.UserInfo;
import com.lanbero.gamesdk.common.beans.WXUserInfo;
import com.lanbero.gamesdk.common.logs.Log;
import com.lanbero.gamesdk.common.network.EasyHttp;
import com.lanbero.gamesdk.common.network.listener.OnHttpListener;
import com.lanbero.gamesdk.common.utils.HTLogUtils;
import com.lanbero.gamesdk.common.utils.SafeMap;
import com.lanbero.gamesdk.common.utils.StrUtils;
import com.lanbero.gamesdk.common.utils.Utils;
import com.lanbero.user.dialog.LoginDialog;
import com.lanbero.user.request.CheckLoginApi;
import com.lanbero.user.request.ReportLoginApi;
import com.lanbero.user.request.SendVerifyCodeApi;
import com.lanbero.user.request.UpLoadWXCodeApi;
import com.lanbero.user.request.UserLoginApi;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 用户登陆类
 */
public class UserLogin {
    private static final String TAG = "UserLogin";

    private static String logOutAction = "";
    /**
     * Last successful login reply, holding the user map. Success paths store it after onUserLogin,
     * and the check-login paths store it before onUserLogin. handleRealNameSuccess sends it later
     * with errCode 0.
     */
    public static Action loginAction;
    /**
     * Overwritten at the start of every handleShowLoginDialog and handleTokenLogin call, so it
     * holds the most recent of those requests.
     */
    public static Action remLoginAction;//缓存弹窗消息，供其它渠道回调使用
    /**
     * Set true by showDialog and handleShowMobileDialog and cleared by most login callbacks.
     * onUserLogin reads it to decide whether to close currentDialog, and visitorLogin's failure
     * path reads it to choose between a toast and an error reply.
     */
    public static boolean isLoginDialogShow;

    /**
     * Holds the request whenever handleShowLoginDialog passes it to native with an
     * "sdk-get-…-info-try-req" message instead of handling it here.
     */
    public static Action mPreCheckAction;
    /**
     * The single LoginDialog opened by this class. Each open path calls closeCurrentDialog first,
     * so a new dialog replaces the old one and the two never stack.
     */
    public static LoginDialog currentDialog;

    /**
     * native打开弹窗消息回调
     * @param action
     */
    public static void handleShowLoginDialog(Action action){
        // Stored before branching, so the request is kept even when it is handed off to native.
        remLoginAction =action;
        // Whether a cached user exists decides between a silent re-login and showing the dialog.
        UserInfo cachedUser = Utils.getObjectByKey("userinfo", UserInfo.class);
        // The vendor branches apply only when the login order has exactly one entry. For example,
        // ["app-oppo"] takes this branch, but ["app-oppo","app-mobile"] has size 2 and falls
        // through to the general else branch.
        if(AppSDK.getInstance().getLoginConfig().getLoginOrderConfig().size()==1
                && AppSDK.getInstance().getLoginConfig().getLoginOrderConfig().contains("app-oppo") ){
            // If a dialog is shown later, it opens on this channel's view, and showOtherLogin
            // false tells showDialog to hide the other login options.
            action.extra.put("dialogType", "app-oppo");
            action.extra.put("showOtherLogin",false);
            mPreCheckAction=action;
            if(cachedUser!=null){
                // With a cached user, no dialog opens here; native is asked for the channel's info
                // and gets the original tag and extra.
                UserActionResponse.getInstance().replyActionToNative("sdk-get-oppo-info-try-req",action.getTag(),action.extra);
            }else{
                showDialog(action);
            }
        }else if (AppSDK.getInstance().getLoginConfig().getLoginOrderConfig().size()==1
                && AppSDK.getInstance().getLoginConfig().getLoginOrderConfig().contains("app-vivo") ){
            action.extra.put("dialogType", "app-vivo");
            action.extra.put("showOtherLogin",false);
            mPreCheckAction=action;
            if(cachedUser!=null){
                UserActionResponse.getInstance().replyActionToNative("sdk-get-vivo-info-try-req",action.getTag(),action.extra);
            }else{
                showDialog(action);
            }
        }else if (AppSDK.getInstance().getLoginConfig().getLoginOrderConfig().size()==1
                && AppSDK.getInstance().getLoginConfig().getLoginOrderConfig().contains("app-xiaomi") ){
            action.extra.put("dialogType", "app-xiaomi");
            action.extra.put("showOtherLogin",false);
            mPreCheckAction=action;
            if(cachedUser!=null){
                UserActionResponse.getInstance().replyActionToNative("sdk-get-xiaomi-info-try-req",action.getTag(),action.extra);
            }else{
                showDialog(action);
            }
        }else{
            // General case. With a cached user whose last login type was "app-taptap", native is
            // asked for that info; any other cached login is checked with the server by
            // checkLoginForDialog.
            if(cachedUser!=null) {
                EnvCombSdkInfo sdkLastInfo = Utils.getObjectByKey("sdk_last_info", EnvCombSdkInfo.class);
                if(sdkLastInfo!=null&&"app-taptap".equals(sdkLastInfo.getLoginTp())){
                    mPreCheckAction=action;
                    UserActionResponse.getInstance().replyActionToNative("sdk-get-tap-info-try-req",action.getTag(),action.extra);
                }
                else
                    checkLoginForDialog(action);
            }else{
                // With no cached user, the failure is logged under the trylogin type before the
                // dialog opens.
                sendFailEvent("app_trylogin","缓存数据为空");
                showDialog(action);
            }

        }
    }

    /**
     * 请求服务器验证是否需要登录
     * @param action
     */
    public static void checkLoginForDialog(Action action){
        // The cache is read again here because this method is also public and can be called
        // without handleShowLoginDialog.
        UserInfo cachedUser = Utils.getObjectByKey("userinfo", UserInfo.class);
        Map<String, Object> commonParams=Utils.getCommonParams();
        if(cachedUser!=null) {
            // The timestamp saved with the cached user goes into both the query params given to
            // CheckLoginApi and the body JSON.
            commonParams.put("timestamp",cachedUser.getTimestamp());
            commonParams.put("packageName", AppSDK.getInstance().getActContext().getPackageName());
            // allInfo is the fastjson dump of the last LoginData, written by saveUserInfo.
            String allInfo = Utils.getPreString("allInfo");
            String s = Utils.mapToJson(commonParams);
            // If allInfo or the common-params JSON fails to parse, the exception is swallowed and
            // s stays the plain common-params JSON without a loginInfo field.
            try {
                JSONObject jsonObject = new JSONObject(s);
                JSONObject loginInfo = new JSONObject(allInfo);
                // loginInfo carries the last login request body from getRequestBodyInfo, so the
                // server sees both the earlier response and the earlier request.
                loginInfo.put("requestBodyInfo", UserLogin.getRequestBodyInfo());
                jsonObject.put("loginInfo", loginInfo);
                s = jsonObject.toString();
            } catch (Exception e) {
            }
            // The same two-step encoding as the login request builders, applied in the same order.
            String req = Utils.codeBase64(s);
            req = Utils.encodeBase64(req);
            EasyHttp.post(AppSDK.getInstance().getActivityLifecycle())
                    .api(new CheckLoginApi(commonParams)).body(req).request(new OnHttpListener<HttpData<Boolean>>() {
                @Override
                public void onSucceed(HttpData<Boolean> result) {
                    if (result != null) {
                        // Any nonzero server errCode falls back to the interactive dialog.
                        if (result.getMeta() != null && result.getMeta().getErrCode() != 0) {
                            showDialog(action);
                            return;
                        }
                        if (result.getData() != null) {
                            // Only a data value of true together with a cached sdk_info counts as
                            // a silent login. Every other outcome, including a network failure,
                            // opens the dialog.
                            if (result.getData().booleanValue() == true) {//token验证正确允许登陆
                                // These come from the previous login's saveUserInfo, because the
                                // check-login response carries only a Boolean.
                                CombSdkInfo combSdkInfo = Utils.getObjectByKey("sdk_info", CombSdkInfo.class);
                                UserInfo userInfo = Utils.getObjectByKey("userinfo", UserInfo.class);
                                if (combSdkInfo != null) {
                                    HashMap<String, Object> eventProperties = new HashMap<String, Object>();
                                    eventProperties.put("login_type", "app_trylogin");
                                    eventProperties.put("is_new", combSdkInfo.getIsNewUser());
                                    DisplayMetrics dm = AppSDK.getInstance().getActContext().getResources().getDisplayMetrics();
                                    eventProperties.put("widthPixels", dm.widthPixels);
                                    eventProperties.put("heightPixels", dm.heightPixels);
                                    // sdk_loginsuccess is logged with only event properties; the
                                    // next call logs the same properties under sdk_login together
                                    // with a user property.
                                    HTLogUtils.htLogEvent("sdk_loginsuccess", eventProperties, null);

                                    HashMap<String, Object> userPropertyMap = new HashMap<String, Object>();
                                    userPropertyMap.put("is_new", combSdkInfo.getIsNewUser());
                                    // sdk_login reuses the same event properties and also
                                    // sets is_new as a user property.
                                    HTLogUtils.htLogEvent("sdk_login", eventProperties, userPropertyMap);

                                    // The cached user is converted to a map and stored as
                                    // loginAction before onUserLogin runs, so a later
                                    // handleRealNameSuccess can send it.
                                    Map<String, Object> userMap = Utils.objectToMap(userInfo);
                                    loginAction = new Action(action.action, action.getTag(), userMap);
                                    // The original request is passed on, so its extra becomes the
                                    // payload of the "native-user-login" message.
                                    onUserLogin(action);
                                } else {
                                    showDialog(action);
                                }
                            } else {
                                showDialog(action);
                            }
                        } else {
                            showDialog(action);
                        }
                    } else {
                        showDialog(action);
                    }
                }

                @Override
                public void onFail(Exception e) {
                    // A network failure shows the dialog without sending a fail event.
                    showDialog(action);
                }
            });
        }else{
            showDialog(action);
        }
    }


    /**
     * This is the shared post-login step for every path. It clears the new-user flags, updates
     * GameOriginChannel, sends the applog events, tells native "native-user-login", bumps the
     * login counters, reports the login and closes a showing dialog. It needs sdk_info to be
     * cached; the eventType 3 log takes its type from sdk_last_info, or from sdk_info without it.
     */
    public static void onUserLogin(Action action) {
        // Both caches are read fresh, because the login paths call saveUserInfo just before this
        // method.
        CombSdkInfo combSdkInfo = Utils.getObjectByKey("sdk_info", CombSdkInfo.class);
        EnvCombSdkInfo sdkLastInfo = Utils.getObjectByKey("sdk_last_info", EnvCombSdkInfo.class);
        if(combSdkInfo!=null){
            Log.d(TAG,"combSdkInfo= "+Utils.objectToJson(combSdkInfo));
            // After this write, sdk_info has isNewUser false until the next server login, so a
            // later token login of the same account reads is_new as false.
            if(combSdkInfo.isNewUser()){
                combSdkInfo.setIsNewUser(false);
                Utils.setObjectByKey("sdk_info",combSdkInfo);
            }
        }
        if(sdkLastInfo!=null){
            // GameOriginChannel takes the last-login channel when one is cached, and otherwise the
            // channel from sdk_info.
            AppSDK.getInstance().getAppSDKConfig().GameOriginChannel = sdkLastInfo.getOriginalChannel();

            // The eventType 1 applog is sent only once per new account on this device; clearing
            // the flag in sdk_last_info suppresses it on later calls.
            if(sdkLastInfo.getIsNewUser()){
                Map<String, Object> appLogMap = new HashMap<>();
                appLogMap.put("type",sdkLastInfo.getLoginTp());
                appLogMap.put("eventType",1);
                appLogMap.put("uniqueId",combSdkInfo.getUniqueId());
                Action appLogAction = new Action("native-action-applog",1,appLogMap);
                UserActionResponse.getInstance().replyActionToNative(appLogAction);

                sdkLastInfo.setIsNewUser(false);
                Utils.setObjectByKey("sdk_last_info",sdkLastInfo);
            }
        }else{
            if(combSdkInfo!=null)
                AppSDK.getInstance().getAppSDKConfig().GameOriginChannel = combSdkInfo.getOriginalChannel();
        }
        // The eventType 3 applog is sent on every call, unlike eventType 1. For example, a login
        // that sdk_last_info marks as new sends eventType 1 and then 3, and every later login
        // sends only 3.
        Map<String, Object> appLogMap = new HashMap<>();
        appLogMap.put("type",sdkLastInfo != null ? sdkLastInfo.getLoginTp() : combSdkInfo.getLoginTp());
        appLogMap.put("eventType",3);
        appLogMap.put("uniqueId",combSdkInfo.getUniqueId());
        Action appLogAction = new Action("native-action-applog",1,appLogMap);
        UserActionResponse.getInstance().replyActionToNative(appLogAction);

        Map<String, Object> map ;
        // Native always gets a map in "native-user-login"; it is empty when the request had no
        // extra.
        if (action == null ||  action.extra == null)
            map = new HashMap<>();
        else
            map = action.extra;
        Action userLoginAction = new Action("native-user-login", 0, map);
        UserActionResponse.getInstance().replyActionToNative(userLoginAction);

        // The total-login counter grows by one, and the last-login time is stored in whole seconds
        // since the epoch.
        HTLogUtils.htLogAddUserProperty("sdk_total_login",1);
        HTLogUtils.htLogSetUserProperty("sdk_last_time",System.currentTimeMillis()/1000);
        // Reports the login to the server and sends the user id to the caller; see reportLogin.
        reportLogin();
        //登录成功后关闭SDK登录弹窗
        if(isLoginDialogShow){
            closeCurrentDialog();
        }
    }
    /**
     * Dismiss errors are caught and printed, so the caller goes on to open its new dialog or
     * finish the login.
     */
    private static void closeCurrentDialog(){
        try{
            if(currentDialog!=null){
                currentDialog.dismiss();
                currentDialog =null;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * reason is a text, such as a server message, an exception message or a fixed note, rather
     * than a number.
     */
    private static void sendFailEvent(String loginType,String reason){
        // Logs one sdk_loginfail event with no user properties, using the login type and the
        // reason text.
        HashMap<String, Object> map = new HashMap<>(4);
        map.put("login_type",loginType);
        map.put("login_callback",reason);
        HTLogUtils.htLogEvent("sdk_loginfail", map , null);
    }

    /**
     * 获取登录请求参数
     */
    private static JSONObject getRequestBodyInfo(){
        // "xxms" holds the plain JSON of the last login request body, saved by the request
        // builders before encoding.
        JSONObject jsonObject = null;
        try{
            String savedParams = Utils.getPreString("xxms");
            // With nothing saved, a fresh set of common params stands in for the earlier request.
            if(TextUtils.isEmpty(savedParams)){
                Map<String, Object> commonParams = Utils.getCommonParams();
                jsonObject = new JSONObject(Utils.mapToJson(commonParams));
            } else {
                jsonObject = new JSONObject(savedParams);
                // The saved body gets the current ipV6 value added, overwriting any stored one.
                jsonObject.put("ipv6", AppSDK.getInstance().getAppSDKConfig().ipV6);
            }
        }catch (Exception e){
            // A parse error gives an empty object, so this method never returns null.
            jsonObject =new JSONObject();
        }
        return jsonObject;
    }

    /**
     * 游客登录，失败时弹窗内提示或回调user_login_show_dialog
     */
    public static void visitorLogin(Action action) {
        // The request is built by the listener overload below, which sends a new device UDID as an
        // "app-visitor" login.
        visitorLogin(new OnHttpListener<HttpData<LoginData>>() {
            @Override
            public void onSucceed(HttpData<LoginData> result) {
                if (result!= null) {
                    LoginData mLoginData = result.getData();
                    HttpData.Meta metaData = result.getMeta();
                    // A nonzero errCode is sent back under the request's own action name, with the
                    // server code and message, and also shown as a toast.
                    if (metaData != null && metaData.getErrCode() != 0) {
                        sendFailEvent("app_tourist", metaData.getMessage());
                        Action mAction = new Action(action.action, action.getTag(), null);
                        mAction.meta = new Action.ActionMeta(metaData.getErrCode(), metaData.getMessage());
                        UserActionResponse.getInstance().replyAction(mAction);
                        Utils.showShortToast(metaData.getMessage());
                    } else {
                        if (mLoginData != null) {
                            // The response is cached before onUserLogin because onUserLogin reads
                            // sdk_info and sdk_last_info.
                            saveUserInfo(mLoginData);

                            CombSdkInfo combSdkInfo = mLoginData.getCombSdkInfo();
                            // A copy of the request with its original name and extra is passed, so
                            // native gets the caller's extra.
                            onUserLogin(new Action(action.action, action.getTag(), action.extra));


                            // The stored reply is always named "user-visitorlogin", whatever name
                            // the request had.
                            loginAction = new Action("user-visitorlogin", action.getTag(), Utils.objectToMap(mLoginData.getCombUser()));

                            HashMap<String, Object> eventProperties = new HashMap<>(4);
                            eventProperties.put("login_type","app_tourist");
                            // is_new comes from the response object, not from the cached sdk_info
                            // that onUserLogin just cleared.
                            eventProperties.put("is_new",combSdkInfo.getIsNewUser());
                            DisplayMetrics dm = AppSDK.getInstance().getActContext().getResources().getDisplayMetrics();
                            eventProperties.put("widthPixels",dm.widthPixels);
                            eventProperties.put("heightPixels",dm.heightPixels);
                            HTLogUtils.htLogEvent("sdk_loginsuccess",eventProperties,null);

                            HashMap<String, Object> userPropertyMap = new HashMap<String, Object>();
                            userPropertyMap.put("is_new",combSdkInfo.getIsNewUser());
                            HTLogUtils.htLogEvent("sdk_login",eventProperties,userPropertyMap);
                        }
                    }
                }
            }

            @Override
            public void onFail(Exception e) {
                sendFailEvent("app_tourist", e.getMessage());
                // While a dialog is open, the user gets a toast. With no dialog, the caller gets a
                // "user_login_show_dialog" error 10016 instead.
                if (isLoginDialogShow) {
                    Utils.showToast("游客登录失败,请检查网络");
                } else {
                    UserActionResponse.getInstance().replyActionError("user_login_show_dialog", action.getTag(), 10016, StrUtils.getString(10016));
                }
            }
        });
    }

    public static void handleVisitorLogin(Action action){
        // Sends the same visitor request as visitorLogin(Action), but every reply, success or
        // error, is named "user-visitorlogin". A null result, null data or network failure all
        // give error 10016 regardless of any dialog.
        visitorLogin(new OnHttpListener<HttpData<LoginData>>() {
            @Override
            public void onSucceed(HttpData<LoginData> result) {
                if(result!=null){
                    LoginData mLoginData=result.getData();
                    HttpData.Meta metaData=result.getMeta();
                    if (metaData != null && metaData.getErrCode() != 0) {
                        sendFailEvent("app_tourist",metaData.getMessage());
                        Action mAction = new Action("user-visitorlogin", action.getTag(), null);
                        mAction.meta = new Action.ActionMeta(metaData.getErrCode(), metaData.getMessage());
                        UserActionResponse.getInstance().replyAction(mAction);
                        Utils.showShortToast(metaData.getMessage());
                    }else{
                        if(mLoginData!=null){
                            saveUserInfo(mLoginData);

                            CombSdkInfo combSdkInfo = mLoginData.getCombSdkInfo();
                            onUserLogin(new Action("user-visitorlogin", action.getTag(), action.extra));


                            loginAction =new Action("user-visitorlogin",action.getTag(),Utils.objectToMap(mLoginData.getCombUser()));

                            HashMap<String, Object> eventProperties = new HashMap<>();
                            eventProperties.put("login_type","app_tourist");
                            eventProperties.put("is_new",combSdkInfo.getIsNewUser());
                            DisplayMetrics dm = AppSDK.getInstance().getActContext().getResources().getDisplayMetrics();
                            eventProperties.put("widthPixels",dm.widthPixels);
                            eventProperties.put("heightPixels",dm.heightPixels);
                            HTLogUtils.htLogEvent("sdk_loginsuccess",eventProperties,null);

                            HashMap<String, Object> userPropertyMap = new HashMap<String, Object>();
                            userPropertyMap.put("is_new",combSdkInfo.getIsNewUser());
                            HTLogUtils.htLogEvent("sdk_login",eventProperties,userPropertyMap);

                        }else {
                            // A success meta with no data is logged with the literal reason
                            // "null".
                            sendFailEvent("app_tourist","null");
                            UserActionResponse.getInstance().replyActionError("user-visitorlogin", action.getTag(), 10016, StrUtils.getString(10016));
                        }
                    }

                }else {
                    sendFailEvent("app_tourist","null");
                    UserActionResponse.getInstance().replyActionError("user-visitorlogin", action.getTag(), 10016, StrUtils.getString(10016));
                }
            }
            @Override
            public void onFail(Exception e) {
                sendFailEvent("app_tourist",e.getMessage());
                UserActionResponse.getInstance().replyActionError("user-visitorlogin", action.getTag(), 10016, StrUtils.getString(10016));
            }
        });

    }

    /**
     * 手机号登陆
     */
    public static void handleOneKeyLogin(Action action) {
        // codeLogin posts the extra as plain JSON without writing "xxms", so getRequestBodyInfo
        // still sees the previous login's body.
        codeLogin(action.extra, new OnHttpListener<HttpData<LoginData>>() {
            @Override
            public void onSucceed(HttpData<LoginData> result) {
                if (result != null) {
                    LoginData mLoginData = result.getData();
                    HttpData.Meta metaData = result.getMeta();
                    // A server error is sent back with the server's code and message; this path
                    // logs no fail event.
                    if (metaData != null && metaData.getErrCode() != 0) {
                        Action mAction = new Action(action.action, action.getTag(), null);
                        mAction.meta = new Action.ActionMeta(metaData.getErrCode(), metaData.getMessage());
                        UserActionResponse.getInstance().replyAction(mAction);
                        Utils.showShortToast(metaData.getMessage());
                    } else {
                        if (mLoginData != null) {
                            saveUserInfo(mLoginData);
                            onUserLogin(new Action(action.action, action.getTag(), action.extra));
                            // The stored UDID is removed only after an account login succeeds.
                            Utils.removeUDID();

                            loginAction = new Action(action.action, action.getTag(), Utils.objectToMap(mLoginData.getCombUser()));
                        }
                    }
                } else {
                    // A null result gives error 10016 and a network failure gives 10107. The
                    // dialog flag is cleared after either outcome, and after a success too.
                    UserActionResponse.getInstance().replyActionError(action.action, action.getTag(), 10016, StrUtils.getString(10016));
                }
                isLoginDialogShow = false;
            }

            @Override
            public void onFail(Exception e) {
                UserActionResponse.getInstance().replyActionError(action.action, action.getTag(), 10107, StrUtils.getString(10107));
                isLoginDialogShow = false;
            }
        });
    }

    /**
     * 老用户UDID登陆
     */
    public static void oldUdidLogin(Action action) {
        // The device id comes from the request's "udid" extra rather than from Utils, and it is
        // null when the key is missing.
        String udid = SafeMap.transformTo(action.extra, "udid", null);
        Map<String, Object> commonParams = Utils.getCommonParams();
        commonParams.put("deviceId", udid);
        // The request is sent as a visitor login under the given device id, so the server can find
        // the account tied to that id.
        commonParams.put("tp", "app-visitor");
        commonParams.put("oaid", AppSDK.getInstance().getAppSDKConfig().OAID);
        commonParams.put("packageName", AppSDK.getInstance().getActContext().getPackageName());
        String tmp = Utils.mapToJson(commonParams);
        // The plain body is saved before encoding, so getRequestBodyInfo can send it again on
        // later token checks.
        Utils.putPreString("xxms", tmp);
        tmp = Utils.codeBase64(tmp);
        tmp = Utils.encodeBase64(tmp);
        EasyHttp.post(AppSDK.getInstance().getActivityLifecycle()).api(new UserLoginApi(commonParams)).body(tmp).request(new OnHttpListener<HttpData<LoginData>>() {
            @Override
            public void onSucceed(HttpData<LoginData> result) {
                if (result != null) {
                    LoginData mLoginData = result.getData();
                    HttpData.Meta metaData = result.getMeta();
                    // A server error is sent back with the server's code and message. A null
                    // result or null data gets no reply; a network failure gets 10107.
                    if (metaData != null && metaData.getErrCode() != 0) {
                        Action mAction = new Action(action.action, action.getTag(), null);
                        mAction.meta = new Action.ActionMeta(metaData.getErrCode(), metaData.getMessage());
                        UserActionResponse.getInstance().replyAction(mAction);
                        Utils.showShortToast(metaData.getMessage());
                    } else {
                        if (mLoginData != null) {
                            saveUserInfo(mLoginData);
                            onUserLogin(new Action(action.action, action.getTag(), action.extra));
                            // The stored UDID is cleared once the account is logged in.
                            Utils.removeUDID();

                            loginAction = new Action(action.action, action.getTag(), Utils.objectToMap(mLoginData.getCombUser()));
                        }
                    }
                }
            }

            @Override
            public void onFail(Exception e) {
                UserActionResponse.getInstance().replyActionError(action.action, action.getTag(), 10107, StrUtils.getString(10107));
            }
        });
    }

    public static void handleLogout(Action action) {
        // If any of the three channel response classes is present, this method returns at once,
        // sends no reply and keeps the caches.
        boolean isSupportXiaoMi = Utils.isSupportClass("com.lanbero.xiaomi.XiaoMiActionResponse");
        boolean isSupportVivo = Utils.isSupportClass("com.lanbero.vivo.VivoActionResponse");
        boolean isSupportOppo = Utils.isSupportClass("com.lanbero.oppo.OppoActionResponse");
        if (isSupportXiaoMi || isSupportVivo || isSupportOppo) // 小米、vivo、oppo渠道不在此处理退出
            return;

        // The device id is read before the caches are cleared, so the logout event and native
        // message can carry it.
        String mUDID = Utils.getDeviceID();
        // With these three keys gone, handleShowLoginDialog shows the dialog and handleTokenLogin
        // replies 10018 until the next login.
        Utils.removeObjectByKey("userinfo");
        Utils.removeObjectByKey("sdk_info");
        Utils.removeObjectByKey("sdk_last_info");

        HashMap<String, Object> appLogMap = new HashMap<>();
        appLogMap.put("dId",mUDID);
        HTLogUtils.htLogEvent("sdk_logoutl",appLogMap,null);
        // Native gets "native-user-logout" with the same {"dId": …} map that was logged.
        UserActionResponse.getInstance().replyActionToNative("native-user-logout", action.getTag(), appLogMap);

        // new Handler() binds to the calling thread's Looper, so this must run on a Looper thread.
        // The caller's success reply comes 1000 ms after the native logout message.
        new Handler().postDelayed(() -> {
            UserActionResponse.getInstance().replyActionSuccess(action.action, action.getTag(), null);
        },1000);

    }

    /**
     * code登陆
     * @param action
     */
    public static void handleCodeLogin(Action action) {
        // Sends the extra through wechatLogin's builder as an "app-we" login. Unlike
        // wechatLogin(Action), it logs no success or fail events.
        wechatLogin(action.extra, new OnHttpListener<HttpData<LoginData>>() {
            @Override
            public void onSucceed(HttpData<LoginData> result) {
                if (result != null) {
                    LoginData mLoginData = result.getData();
                    HttpData.Meta metaData = result.getMeta();
                    // A server error is sent back with its code and message. A null result or null
                    // data gets no reply; a network failure gets 10016. The dialog flag is cleared
                    // after every outcome.
                    if (metaData != null && metaData.getErrCode() != 0) {
                        Action mAction = new Action(action.action, action.getTag(), null);
                        mAction.meta = new Action.ActionMeta(metaData.getErrCode(), metaData.getMessage());
                        UserActionResponse.getInstance().replyAction(mAction);
                        Utils.showShortToast(metaData.getMessage());
                    } else if (mLoginData != null) {
                        saveUserInfo(mLoginData);
                        onUserLogin(new Action(action.action, action.getTag(), action.extra));
                        Utils.removeUDID();
                        loginAction = new Action(action.action, action.getTag(), Utils.objectToMap(mLoginData.getCombUser()));
                    }
                }
                isLoginDialogShow = false;
            }

            @Override
            public void onFail(Exception e) {
                UserActionResponse.getInstance().replyActionError(action.action, action.getTag(), 10016, StrUtils.getString(10016));
                isLoginDialogShow = false;
            }
        });

    }

    /**
     * 显示登录弹窗
     *
     * @param action
     */
    public static void showDialog(Action action) {
        // The flag is set first, so it stays true even on paths that hand the request to native
        // without opening a dialog here.
        isLoginDialogShow =true;
        Map<String, Object> extra = action.extra;
        // Defaults when keys are missing: dialogType "", fromOnekey false, isHiddenClose false and
        // showOtherLogin true.
        String dialogType = SafeMap.transformTo(extra, "dialogType", "");
        boolean isOneKey=SafeMap.transformTo(extra, "fromOnekey", false);
        boolean isHiddenClose=SafeMap.transformTo(extra, "isHiddenClose", false);
        boolean showOtherLoginView=SafeMap.transformTo(extra,"showOtherLogin", true);
        // The close-button and other-login settings are stored in the shared login config before
        // any dialog is created.
        AppSDK.getInstance().getLoginConfig().setDialogHiddenClose(isHiddenClose);
        AppSDK.getInstance().getLoginConfig().setShowOtherLoginView(showOtherLoginView);
        // "app-one-key-mobile" has three outcomes. With fromOnekey true, the dialog opens here.
        // Without it, native starts one-key auth if the one-key service is ready. If it is not
        // ready, the request is sent again as an "app-mobile" dialog.
        if(dialogType.equals("app-one-key-mobile")){
            if(isOneKey){
                closeCurrentDialog();
                currentDialog=new LoginDialog(action,dialogType);
                currentDialog.show();
            }else {
                if(AppSDK.getInstance().getSdkConfig().isOneKeyInited){
                    // Native gets the original extra, so its flags reach the one-key auth screen.
                    UserActionResponse.getInstance().replyActionToNative("native-start-onekey-auth", action.getTag(), extra);
                }else{
                    HashMap<String, Object> mobileExtra = new HashMap<>();
                    mobileExtra.put("dialogType", "app-mobile");
                    mobileExtra.put("isHiddenClose", isHiddenClose);
                    mobileExtra.put("showOtherLogin", showOtherLoginView);
                    // Only the type, close and other-login flags are carried over; any other keys
                    // in the original extra are left out.
                    Action mAction = new Action("user_login_show_dialog", action.getTag(), mobileExtra);
                    // The new request goes back into AppSDK as if native had sent it. The dialog
                    // type is now "app-mobile", so the re-run takes the plain dialog branch.
                    AppSDK.getInstance().sendActionFromNative(mAction);
                }
            }
        }else{
            // Any other type, including the default "", opens a LoginDialog of that type,
            // replacing the current one.
            closeCurrentDialog();
            currentDialog=new LoginDialog(action,dialogType);
            currentDialog.show();
        }
    }

    public static void wechatLogin(Action action) {
        // Posts the extra as an "app-we" login. On success it logs sdk_loginsuccess and sdk_login
        // before onUserLogin, adding the request's appFrom and state values.
        wechatLogin(action.extra, new OnHttpListener<HttpData<LoginData>>() {
            @Override
            public void onSucceed(HttpData<LoginData> result) {
                if (result != null) {
                    LoginData mLoginData = result.getData();
                    HttpData.Meta metaData = result.getMeta();
                    // A server error is logged with its message, sent back with its code and shown
                    // as a toast.
                    if (metaData != null && metaData.getErrCode() != 0) {
                        sendFailEvent("app_wechat",metaData.getMessage());
                        Action mAction = new Action(action.action, action.getTag(), null);
                        mAction.meta = new Action.ActionMeta(metaData.getErrCode(), metaData.getMessage());
                        UserActionResponse.getInstance().replyAction(mAction);
                        Utils.showShortToast(metaData.getMessage());
                    } else {
                        if (mLoginData != null) {
                        saveUserInfo(mLoginData);
                        CombSdkInfo combSdkInfo = mLoginData.getCombSdkInfo();
                        HashMap<String, Object> eventProperties = new HashMap<>();
                        eventProperties.put("login_type", "app_wechat");
                        // is_new is read from the response before onUserLogin clears the flag in
                        // the cached sdk_info.
                        eventProperties.put("is_new", combSdkInfo.getIsNewUser());
                        eventProperties.put("from_app", SafeMap.transformTo(action.extra, "appFrom", ""));
                        eventProperties.put("app_state", SafeMap.transformTo(action.extra, "state", ""));
                        DisplayMetrics dm = AppSDK.getInstance().getActContext().getResources().getDisplayMetrics();
                        eventProperties.put("widthPixels", dm.widthPixels);
                        eventProperties.put("heightPixels", dm.heightPixels);
                        HTLogUtils.htLogEvent("sdk_loginsuccess", eventProperties, null);

                        HashMap<String, Object> userPropertyMap = new HashMap<String, Object>();
                        userPropertyMap.put("is_new", combSdkInfo.getIsNewUser());
                        HTLogUtils.htLogEvent("sdk_login", eventProperties, userPropertyMap);

                        onUserLogin(new Action(action.action, action.getTag(), action.extra));
                        // The stored UDID is cleared after the login has been reported.
                        Utils.removeUDID();
                        loginAction = new Action(action.action, action.getTag(), Utils.objectToMap(mLoginData.getCombUser()));

                    }
                    }
                }
                isLoginDialogShow = false;
            }

            @Override
            public void onFail(Exception e) {
                // A network failure is logged and answered with error 10016. The dialog flag is
                // cleared after every outcome.
                sendFailEvent("app_wechat",e.getMessage());
                UserActionResponse.getInstance().replyActionError(action.action, action.getTag(), 10016, StrUtils.getString(10016));
                isLoginDialogShow = false;
            }
        });
    }

    /**
     * 上传微信code获取微信用户信息
     * @param action
     */
    public static void weChatToGetUserInfo(Action action) {
        // Trades an authorization code for a WeChat profile; the code defaults to "" when missing.
        String code = SafeMap.transformTo(action.extra, "code", "");
        // The timestamp is in whole seconds, and the same value is used in both the sign string
        // and the params.
        long timestamp = System.currentTimeMillis() / 1000L;
        String packageName = AppSDK.getInstance().getActContext().getPackageName();
        String gameId = AppSDK.getInstance().getAppSDKConfig().GameID;
        Map<String, Object> params = new HashMap<>();
        CombSdkInfo combSdkInfo = Utils.getObjectByKey("sdk_info", CombSdkInfo.class);
        // Without a cached sdk_info the uniqueId is "", and that empty value is both signed and
        // sent.
        String uniqueId;
        if (combSdkInfo != null) {
            uniqueId = combSdkInfo.getUniqueId();
        } else {
            uniqueId = "";
        }
        // The sign is MD5 over these fields in this exact order, joined as key=value with '&' and
        // ending with the salt. For example, gameId g, uniqueId u, packageName p, code c and
        // timestamp 1700000000 give
        // "gameId=g&uniqueId=u&packageName=p&code=c&timestamp=1700000000&salt=…". params must
        // carry the same values as were signed. "tp" and "alias" are sent but not signed.
        String sign = Utils.stringToMd5("gameId=" + gameId + "&uniqueId=" + uniqueId + "&packageName=" + packageName
                + "&code=" + code + "&timestamp=" + timestamp + "&salt=YOUR_SIGN_SALT");
        params.put("tp", "app-we");
        params.put("gameId", gameId);
        params.put("uniqueId", uniqueId);
        params.put("alias", "");
        params.put("timestamp", timestamp);
        params.put("packageName", packageName);
        params.put("code", code);
        params.put("sign", sign);
        // This body is plain JSON, not the double-encoded form the login requests use.
        String body = Utils.mapToJson(params);
        EasyHttp.post(AppSDK.getInstance().getActivityLifecycle()).body(body).api(new UpLoadWXCodeApi(params)).request(new OnHttpListener<HttpData<WXUserInfo>>() {
            @Override
            public void onSucceed(HttpData<WXUserInfo> result) {
                // errCode 0 sends back the icon, name and encryptUserData as
                // "sdk-sync-wx-userinfo". Any other code is sent back with the server's code and
                // message.
                if (result.getMeta().getErrCode() == 0) {
                    WXUserInfo wxUserInfo = result.getData();
                    HashMap<String, Object> userMap = new HashMap<>();
                    userMap.put("userIcon", wxUserInfo.getUserIcon());
                    userMap.put("userName", wxUserInfo.getUserName());
                    userMap.put("encryptUserData", wxUserInfo.getEncryptUserData());
                    UserActionResponse.getInstance().replyAction("sdk-sync-wx-userinfo", action.getTag(), userMap);
                } else {
                    UserActionResponse.getInstance().replyActionError("sdk-sync-wx-userinfo", action.getTag(), result.getMeta().getErrCode(), result.getMeta().getMessage());
                }
            }

            @Override
            public void onFail(Exception e) {
                // A network failure is sent back with code -1 and the exception message.
                UserActionResponse.getInstance().replyActionError("sdk-sync-wx-userinfo", action.getTag(), -1, e.getMessage());
            }
        });
    }

    /**
     * qq登陆
     * @param action
     */
    public static void qqLogin(Action action) {
        // Posts the extra as an "app-qq" login, logging events under "app_QQ". Apart from the type
        // and event label, it follows the same success and failure flow as wechatLogin(Action).
        qqLogin(action.extra, new OnHttpListener<HttpData<LoginData>>() {
            @Override
            public void onSucceed(HttpData<LoginData> result) {
                if (result != null) {
                    LoginData mLoginData = result.getData();
                    HttpData.Meta metaData = result.getMeta();
                    // A server error is logged, sent back with its code and message, and shown as
                    // a toast.
                    if ((metaData != null && metaData.getErrCode() != 0)) {
                        sendFailEvent("app_QQ",metaData.getMessage());
                        Action mAction = new Action(action.action, action.getTag(), null);
                        mAction.meta = new Action.ActionMeta(metaData.getErrCode(), metaData.getMessage());
                        UserActionResponse.getInstance().replyAction(mAction);
                        Utils.showShortToast(metaData.getMessage());
                    } else {
                        if (mLoginData != null) {

                            saveUserInfo(mLoginData);

                            CombSdkInfo combSdkInfo = mLoginData.getCombSdkInfo();
                            HashMap<String, Object> eventProperties = new HashMap<>();
                            eventProperties.put("login_type","app_QQ");
                            // is_new is taken from the response before onUserLogin clears the
                            // cached flag.
                            eventProperties.put("is_new",combSdkInfo.getIsNewUser());
                            DisplayMetrics dm = AppSDK.getInstance().getActContext().getResources().getDisplayMetrics();
                            eventProperties.put("widthPixels",dm.widthPixels);
                            eventProperties.put("heightPixels",dm.heightPixels);
                            HTLogUtils.htLogEvent("sdk_loginsuccess",eventProperties,null);

                            HashMap<String, Object> userPropertyMap = new HashMap<String, Object>();
                            userPropertyMap.put("is_new",combSdkInfo.getIsNewUser());
                            HTLogUtils.htLogEvent("sdk_login",eventProperties,userPropertyMap);

                            onUserLogin(new Action(action.action, action.getTag(), action.extra));
                            Utils.removeUDID();
                            loginAction = new Action(action.action, action.getTag(), Utils.objectToMap(mLoginData.getCombUser()));

                        }
                    }
                }
                // The dialog flag is cleared after a success, a server error or a null result
                // alike.
                isLoginDialogShow = false;
            }

            @Override
            public void onFail(Exception e) {
                sendFailEvent("app_QQ",e.getMessage());
                UserActionResponse.getInstance().replyActionError(action.action, action.getTag(), 10016, StrUtils.getString(10016));
                isLoginDialogShow = false;
            }
        });
    }

    /**
     * Each call makes a new UDID with Utils.createUDID and sends it as the visitor deviceId.
     */
    public static void visitorLogin(OnHttpListener<HttpData<LoginData>> httpListener) {
        Map<String, Object> commonParams = Utils.getCommonParams();
        commonParams.put("tp", "app-visitor");
        commonParams.put("deviceId", Utils.createUDID());
        String tmp = Utils.mapToJson(commonParams);
        // The plain body and the encoded body are both written to the debug log.
        Log.d(TAG, "visitor tmp=" + tmp);
        // The plain body is saved before encoding, for getRequestBodyInfo.
        Utils.putPreString("xxms", tmp);
        tmp = Utils.codeBase64(tmp);
        tmp = Utils.encodeBase64(tmp);
        Log.d(TAG, "visitor body=" + tmp);
        EasyHttp.post(AppSDK.getInstance().getActivityLifecycle()).body(tmp).api(new UserLoginApi(commonParams)).request(httpListener);
    }

    /**
     * If getCommonParams(extra) returns null, no request is sent and the listener is never called.
     */
    public static void codeLogin(Map<String, Object> extra, OnHttpListener<HttpData<LoginData>> httpListener ) {
        Map<String, Object> commonParams = Utils.getCommonParams(extra);
        if(commonParams!=null){
            commonParams.put("deviceId", Utils.getUDID());
            commonParams.put("oaid", AppSDK.getInstance().getAppSDKConfig().OAID);
            commonParams.put("packageName", AppSDK.getInstance().getActContext().getPackageName());
            String s = Utils.mapToJson(commonParams);
            // Sent through json() without the base64 steps and without writing "xxms", unlike the
            // other login builders.
            EasyHttp.post(AppSDK.getInstance().getActivityLifecycle()).api(new UserLoginApi(commonParams)).json(s).request(httpListener);
        }


    }
    /**
     * tp is set after the extra is merged, so it overrides any "tp" in the extra. This builder
     * adds no packageName.
     */
    public static void mobileLogin(Map<String, Object> extra,OnHttpListener<HttpData<LoginData>>httpListener ) {

        Map<String, Object> commonParams = Utils.getCommonParams(extra);
        commonParams.put("tp", "app-mobile");
        commonParams.put("deviceId", Utils.getUDID());
        commonParams.put("oaid", AppSDK.getInstance().getAppSDKConfig().OAID);
        String tmp = Utils.mapToJson(commonParams);

        Utils.putPreString("xxms", tmp);
        tmp = Utils.codeBase64(tmp);
        tmp = Utils.encodeBase64(tmp);
        EasyHttp.post(AppSDK.getInstance().getActivityLifecycle()).body(tmp).api(new UserLoginApi(commonParams)).request(httpListener);
    }

    /**
     * Adds tp "app-qq", the stored UDID, OAID and packageName on top of the extra, then saves and
     * double-encodes the body like the other builders.
     */
    public static void qqLogin(Map<String, Object> extra, OnHttpListener<HttpData<LoginData>> httpListener) {

        Map<String, Object> commonParams = Utils.getCommonParams(extra);
        commonParams.put("tp", "app-qq");
        commonParams.put("deviceId", Utils.getUDID());
        commonParams.put("oaid", AppSDK.getInstance().getAppSDKConfig().OAID);
        commonParams.put("packageName", AppSDK.getInstance().getActContext().getPackageName());
        String tmp = Utils.mapToJson(commonParams);
        Utils.putPreString("xxms", tmp);
        tmp = Utils.codeBase64(tmp);
        tmp = Utils.encodeBase64(tmp);
        EasyHttp.post(AppSDK.getInstance().getActivityLifecycle()).body(tmp).api(new UserLoginApi(commonParams)).request(httpListener);
    }

    /**
     * Adds only tp "app-we" and the stored UDID, with no OAID or packageName, before saving and
     * double-encoding the body.
     */
    public static void wechatLogin(Map<String, Object> extra, OnHttpListener<HttpData<LoginData>> httpListener) {

        Map<String, Object> commonParams = Utils.getCommonParams(extra);
        commonParams.put("tp", "app-we");
        commonParams.put("deviceId", Utils.getUDID());
        String tmp = Utils.mapToJson(commonParams);
        Utils.putPreString("xxms", tmp);
        tmp = Utils.codeBase64(tmp);
        tmp = Utils.encodeBase64(tmp);
        EasyHttp.post(AppSDK.getInstance().getActivityLifecycle()).body(tmp).api(new UserLoginApi(commonParams)).request(httpListener);
    }


    /**
     *
     * 第三方平台登陆
     */
    public static void uniLoginMethod(String apiTag, String loginType, Action action) {
        // apiTag is sent as the request's tp value, and loginType labels the analytics events; the
        // two are separate strings.
        otherPlatformLogin(apiTag, action.extra, new OnHttpListener<HttpData<LoginData>>() {
            @Override
            public void onSucceed(HttpData<LoginData> result) {
                if (result != null) {
                    LoginData mLoginData = result.getData();
                    HttpData.Meta metaData = result.getMeta();
                    // A server error is logged under loginType, sent back with its code and
                    // message, and shown as a toast.
                    if (metaData != null && metaData.getErrCode() != 0) {
                        sendFailEvent(loginType,metaData.getMessage());
                        Action mAction = new Action(action.action, action.getTag(), null);
                        mAction.meta = new Action.ActionMeta(metaData.getErrCode(), metaData.getMessage());
                        UserActionResponse.getInstance().replyAction(mAction);
                        Utils.showShortToast(metaData.getMessage());
                    } else {
                        if (mLoginData != null) {

                            saveUserInfo(mLoginData);

                            CombSdkInfo combSdkInfo = mLoginData.getCombSdkInfo();
                            HashMap<String, Object> eventProperties = new HashMap<>();
                            eventProperties.put("login_type",loginType);
                            // is_new is taken from the response before onUserLogin clears the
                            // cached flag.
                            eventProperties.put("is_new",combSdkInfo.getIsNewUser());
                            DisplayMetrics dm = AppSDK.getInstance().getActContext().getResources().getDisplayMetrics();
                            eventProperties.put("widthPixels",dm.widthPixels);
                            eventProperties.put("heightPixels",dm.heightPixels);
                            HTLogUtils.htLogEvent("sdk_loginsuccess",eventProperties,null);

                            HashMap<String, Object> userPropertyMap = new HashMap<String, Object>();
                            userPropertyMap.put("is_new",combSdkInfo.getIsNewUser());
                            HTLogUtils.htLogEvent("sdk_login",eventProperties,userPropertyMap);


                            onUserLogin(new Action(action.action, action.getTag(), action.extra));
                            Utils.removeUDID();
                            loginAction = new Action(action.action, action.getTag(), Utils.objectToMap(mLoginData.getCombUser()));
                            // Only an "app-douyin" login sets the "douyin_min" preference to true;
                            // other types leave it as it was.
                            if ("app-douyin".equals(apiTag))
                                Utils.putPreBoolean("douyin_min",true);
                        }
                    }
                }
                // The dialog flag is cleared after every outcome, including a null result.
                isLoginDialogShow = false;
            }

            @Override
            public void onFail(Exception e) {
                // A network failure is logged under loginType and answered with error 10016.
                sendFailEvent(loginType,e.getMessage());
                UserActionResponse.getInstance().replyActionError(action.action, action.getTag(), 10016, StrUtils.getString(10016));
                isLoginDialogShow = false;
            }
        });
    }

    /**
     * Always opens the "app-mobile" dialog. Unlike showDialog, it does not check the one-key
     * state.
     */
    public static void handleShowMobileDialog(Action action) {
        isLoginDialogShow =true;
        // Same defaults as showDialog: other logins shown and close button visible when the keys
        // are missing.
        boolean showOtherLoginView = SafeMap.transformTo(action.extra, "showOtherLogin", true);
        boolean isHiddenClose = SafeMap.transformTo(action.extra, "isHiddenClose", false);

        AppSDK.getInstance().getLoginConfig().setShowOtherLoginView(showOtherLoginView);
        AppSDK.getInstance().getLoginConfig().setDialogHiddenClose(isHiddenClose);

        // Any open dialog is dismissed before the new one is created, so currentDialog points at
        // the new one.
        closeCurrentDialog();
        currentDialog = new LoginDialog(action,"app-mobile");
        currentDialog.show();
    }

    /**
     * 发送手机验证码
     *
     */
    public static void handleSendVerifyCode(Action action) {
        sendVerifyCode(action.extra, new OnHttpListener<HttpData<ResultData>>() {
            @Override
            public void onSucceed(HttpData<ResultData> result) {
                // Only a present meta with errCode 0 counts as sent. A null result, a null meta,
                // any nonzero code or a network failure all give error 10019.
                if (null != result) {
                    HttpData.Meta metaData = result.getMeta();
                    if (metaData != null && metaData.getErrCode() == 0) {
                        UserActionResponse.getInstance().replyActionSuccess("send_verify_code", action.getTag());
                    } else {
                        UserActionResponse.getInstance().replyActionError("send_verify_code", action.getTag(), 10019, StrUtils.getString(10019));
                    }
                } else {
                    UserActionResponse.getInstance().replyActionError("send_verify_code", action.getTag(), 10019, StrUtils.getString(10019));
                }
            }

            @Override
            public void onFail(Exception e) {
                UserActionResponse.getInstance().replyActionError("send_verify_code", action.getTag(), 10019, StrUtils.getString(10019));
            }
        });
    }

    /**
     * "limit" true is added to the caller's params, and the map is posted as plain JSON with no
     * encoding.
     */
    public static void sendVerifyCode(Map<String, Object> extra, OnHttpListener<HttpData<ResultData>> httpListener) {

        Map<String, Object> commonParams = Utils.getCommonParams(extra);
        commonParams.put("limit", true);
        EasyHttp.post(AppSDK.getInstance().getActivityLifecycle()).api(new SendVerifyCodeApi()).json(commonParams).request(httpListener);
    }


    /**
     * Sends the device id, uniqueId, real-name state and birthday from the cached sdk_info to the
     * report endpoint. The outcome is only logged, and no reply goes to the caller.
     */
    private static void reportLogin() {
        Map<String, Object> commonParams = Utils.getCommonParams();
        CombSdkInfo combSdkInfo = Utils.getObjectByKey("sdk_info", CombSdkInfo.class);
        // Without a cached sdk_info no report is sent.
        if(combSdkInfo!=null) {
            commonParams.put("deviceId", Utils.getDeviceID());
            commonParams.put("uniqueId", combSdkInfo.getUniqueId());
            commonParams.put("isRealName", combSdkInfo.isRealName());
            commonParams.put("birthday", combSdkInfo.getBirthday());

            String s = Utils.mapToJson(commonParams);
            EasyHttp.post(AppSDK.getInstance().getActivityLifecycle()).json(s).api(new ReportLoginApi()).request(new OnHttpListener<HttpData<String>>() {
                @Override
                public void onSucceed(HttpData<String> result) {
                    Log.d(TAG, "ReportLogin Succeess");
                }

                @Override
                public void onFail(Exception e) {
                    Log.e(TAG, "ReportLogin Fail");

                }
            });
        }


        // The caller gets "sdk-get-userId" with the uniqueId under "userId", through ActionCenter
        // rather than UserActionResponse.
        HashMap<String, Object> userIdMap = new HashMap<>();
        userIdMap.put("userId",combSdkInfo.getUniqueId());
        Action action = new Action("sdk-get-userId", 2, userIdMap);
        ActionCenter.getInstance().responseActionToCaller(action);
    }

    /**
     * Writes every cache the other methods read: "allInfo", "userinfo", "sdk_info" and
     * "sdk_last_info". It also sets the platform id.
     */
    private static void saveUserInfo(LoginData mLoginData) {
        try {
            // fastjson serializes the whole response. If that throws, "allInfo" keeps its previous
            // value and the other caches are still written.
            String allInfoString = JSON.toJSONString(mLoginData);
            Utils.putPreString("allInfo", allInfoString);
        } catch (Exception e) {
        }
        Utils.setObjectByKey("userinfo", mLoginData.getCombUser());
        Utils.setObjectByKey("sdk_info", mLoginData.getCombSdkInfo());
        // The platform id becomes the uniqueId from sdk_info.
        AppSDK.getInstance().getUserMessage().setPlatformId(mLoginData.getCombSdkInfo().getUniqueId());
        // When the response has no env info, one is built from the comb info so "sdk_last_info" is
        // written either way. For example, a comb info with loginTp "app-qq" and isNewUser true
        // gives a last-info with the same two values.
        if(mLoginData.getEnvCombSdkInfo()==null){
            Log.d(TAG,"getEnvCombSdkInfo=null");
            EnvCombSdkInfo envCombSdkInfo =new EnvCombSdkInfo();
            envCombSdkInfo.setRealName(mLoginData.getCombSdkInfo().isRealName());
            envCombSdkInfo.setBirthday(mLoginData.getCombSdkInfo().getBirthday());
            envCombSdkInfo.setLoginTp(mLoginData.getCombSdkInfo().getLoginTp());
            envCombSdkInfo.setIsNewUser(mLoginData.getCombSdkInfo().getIsNewUser());
            envCombSdkInfo.setUniqueId(mLoginData.getCombSdkInfo().getUniqueId());
            envCombSdkInfo.setOriginalChannel(mLoginData.getCombSdkInfo().getOriginalChannel());
            Utils.setObjectByKey("sdk_last_info", envCombSdkInfo);
        }else{
            Log.d(TAG,"getEnvCombSdkInfo not null");
            Utils.setObjectByKey("sdk_last_info", mLoginData.getEnvCombSdkInfo());
        }

    }

    /**
     * Adds the given tp and the stored UDID to the caller's extra, then saves and double-encodes
     * the body like the other login builders.
     */
    private static void otherPlatformLogin(String tpType, Map<String, Object> extra, OnHttpListener<HttpData<LoginData>> httpListener) {
        Map<String, Object> commonParams = Utils.getCommonParams(extra);
        commonParams.put("tp", tpType);
        commonParams.put("deviceId", Utils.getUDID());
        String tmp = Utils.mapToJson(commonParams);
        Utils.putPreString("xxms", tmp);
        tmp = Utils.codeBase64(tmp);
        tmp = Utils.encodeBase64(tmp);
        EasyHttp.post(AppSDK.getInstance().getActivityLifecycle()).body(tmp).api(new UserLoginApi(commonParams)).request(httpListener);
    }

    /**
     * 使用缓存的登录信息进行token登录
     * @param action
     */
    public static void handleTokenLogin(Action action) {
        // Silent token login. The checks run in this order: cached user, channel account state,
        // then last type "app-taptap". Each failed check replies error 10018 without contacting
        // the server.
        remLoginAction = action;
        Map<String, Object> commonParams = Utils.getCommonParams();
        UserInfo cachedUser = Utils.getObjectByKey("userinfo", UserInfo.class);
        if (cachedUser == null) {
            sendFailEvent("app_trylogin","缓存数据为空");
            UserActionResponse.getInstance().replyActionError("user-tokenlogin", action.getTag(), 10018, StrUtils.getString(10018));
            return;
        }
        boolean isSupportXiaoMi = Utils.isSupportClass("com.lanbero.xiaomi.XiaoMiActionResponse");
        boolean isSupportVivo = Utils.isSupportClass("com.lanbero.vivo.VivoActionResponse");
        boolean isSupportOppo = Utils.isSupportClass("com.lanbero.oppo.OppoActionResponse");
        // When a channel class is present, a token login is allowed only after
        // AccountStateCanToken is set true, which handleRealNameSuccess does.
        if ((isSupportXiaoMi || isSupportVivo || isSupportOppo )&& !AppSDK.getInstance().getAppSDKConfig().AccountStateCanToken)
        {
            //渠道未记录账号成功状态
            UserActionResponse.getInstance().replyActionError("user-tokenlogin", action.getTag(), 10018, StrUtils.getString(10018));
            return;
        }
        EnvCombSdkInfo sdkLastInfo = Utils.getObjectByKey("sdk_last_info", EnvCombSdkInfo.class);
        // A last login of type "app-taptap" is refused here, while handleShowLoginDialog passes
        // that type to native instead.
        if(sdkLastInfo!=null&&"app-taptap".equals(sdkLastInfo.getLoginTp())){
            UserActionResponse.getInstance().replyActionError("user-tokenlogin", action.getTag(), 10018, StrUtils.getString(10018));
            return;
        }
        // Builds the same request as checkLoginForDialog: cached timestamp and packageName in the
        // params, with the earlier response and request nested under loginInfo.
        commonParams.put("timestamp", cachedUser.getTimestamp());
        commonParams.put("packageName", AppSDK.getInstance().getActContext().getPackageName());
        String allInfo = Utils.getPreString("allInfo");
        String s = Utils.mapToJson(commonParams);
        // If allInfo fails to parse, s stays the plain common-params JSON.
        try {
            JSONObject jsonObject = new JSONObject(s);
            JSONObject loginInfo = new JSONObject(allInfo);
            loginInfo.put("requestBodyInfo", UserLogin.getRequestBodyInfo());
            jsonObject.put("loginInfo", loginInfo);
            s = jsonObject.toString();
        } catch (Exception e) {
        }
        // The same two-step encoding as the login builders.
        String req = Utils.codeBase64(s);
        req = Utils.encodeBase64(req);
        EasyHttp.post(AppSDK.getInstance().getActivityLifecycle()).api(new CheckLoginApi(commonParams)).body(req).request(new OnHttpListener<HttpData<Boolean>>() {
            @Override
            public void onSucceed(HttpData<Boolean> result) {
                if (result != null) {
                    HttpData.Meta metaData = result.getMeta();
                    // Each failure is logged with its own reason note. A server error, null data,
                    // null result or network failure gives error 10016; a data value of false
                    // gives 10100.
                    if (metaData != null && metaData.getErrCode() != 0) {
                        sendFailEvent("app_trylogin","服务端返回错误");
                        UserActionResponse.getInstance().replyActionError("user-tokenlogin", action.getTag(), 10016, StrUtils.getString(10016));
                        return;
                    }
                    if (result.getData() != null) {
                        // A data value of true with a cached sdk_info logs the success events and
                        // runs onUserLogin.
                        if (result.getData().booleanValue() == true) {
                            CombSdkInfo combSdkInfo = Utils.getObjectByKey("sdk_info", CombSdkInfo.class);
                            UserInfo userInfo = Utils.getObjectByKey("userinfo", UserInfo.class);
                            if (combSdkInfo != null) {

                                HashMap<String, Object> eventProperties = new HashMap<String, Object>();
                                eventProperties.put("login_type", "app_trylogin");
                                eventProperties.put("is_new", combSdkInfo.getIsNewUser());
                                DisplayMetrics dm = AppSDK.getInstance().getActContext().getResources().getDisplayMetrics();
                                eventProperties.put("widthPixels", dm.widthPixels);
                                eventProperties.put("heightPixels", dm.heightPixels);
                                HTLogUtils.htLogEvent("sdk_loginsuccess", eventProperties, null);

                                HashMap<String, Object> userPropertyMap = new HashMap<String, Object>();
                                userPropertyMap.put("is_new", combSdkInfo.getIsNewUser());
                                HTLogUtils.htLogEvent("sdk_login", eventProperties, userPropertyMap);

                                onUserLogin(action);
                            }
                            // loginAction is built from the cached user even when sdk_info was
                            // missing and onUserLogin was skipped.
                            Map<String, Object> userMap = Utils.objectToMap(userInfo);
                            loginAction = new Action(action.action, action.getTag(), userMap);
                        } else {
                            sendFailEvent("app_trylogin","token失效");
                            UserActionResponse.getInstance().replyActionError("user-tokenlogin", action.getTag(), 10100, StrUtils.getString(10100));
                        }
                    } else {
                        sendFailEvent("app_trylogin","返回数据为空");
                        UserActionResponse.getInstance().replyActionError("user-tokenlogin", action.getTag(), 10016, StrUtils.getString(10016));
                    }
                }else {
                    sendFailEvent("app_trylogin","null");
                    UserActionResponse.getInstance().replyActionError("user-tokenlogin", action.getTag(), 10016, StrUtils.getString(10016));
                }
            }

            @Override
            public void onFail(Exception e) {
                sendFailEvent("app_trylogin",e.getMessage());
                UserActionResponse.getInstance().replyActionError("user-tokenlogin", action.getTag(), 10016, StrUtils.getString(10016));
            }
        });
    }

    /**
     * 实名成功后回调登录结果
     */
    public static void handleRealNameSuccess(Action action) {
        // Does nothing until a login has stored loginAction. Each call overwrites the same
        // object's meta with code 0 and sends it again.
        if (loginAction != null) {
            loginAction.meta = new Action.ActionMeta();
            loginAction.meta.errCode = 0;
            loginAction.meta.errMsg = StrUtils.getString(0);
            // Setting AccountStateCanToken lets later handleTokenLogin calls pass the channel
            // check.
            AppSDK.getInstance().getAppSDKConfig().AccountStateCanToken = true;
            UserActionResponse.getInstance().replyAction(loginAction);
        }
    }


    /**
     * 处理实名认证结果
     * @param action
     */
    public static void handleRealNameAuth(Action action) {
        // A request with no meta is ignored. A nonzero errCode is only logged.
        if (action.meta != null) {
            if (action.meta.errCode == 0) {
                Map<String, Object> extra = action.extra;
                Boolean realNameOtherGame = SafeMap.transformTo(extra, "realNameOtherGame", false);
                Boolean realName = SafeMap.transformTo(extra, "realName", false);
                // Decision by the two extra flags, both false when missing. realName true with
                // realNameOtherGame false asks native to show the auth screen with no close
                // button. Every other pair sends "real-name-success" and starts the heartbeat. For
                // example, realName false and realNameOtherGame false skip the notice dialog and
                // the cache updates.
                if (realName && !realNameOtherGame) {
                    Map<String, Object> extraData = new HashMap<>();
                    extraData.put("isHiddenClose", true);
                    UserActionResponse.getInstance().replyActionToNative("native-show-real-name-auth", action.getTag(), extraData);
                } else {
                    //通知native
                    UserActionResponse.getInstance().replyActionToNative(new Action("real-name-success", 0));
                    //防沉迷弹窗
                    if (realNameOtherGame) {
                        String gameName = "";
                        try {
                            // The app label from PackageManager serves as the game name. If the
                            // lookup throws NameNotFoundException, gameName stays "" and the
                            // message uses the companyName string in its place.
                            PackageManager pm = AppSDK.getInstance().getActContext().getPackageManager();
                            ApplicationInfo applicationInfo = pm.getApplicationInfo(AppSDK.getInstance().getActContext().getPackageName(), 0);
                            gameName = pm.getApplicationLabel(applicationInfo).toString();
                            Log.d("GameName", gameName);
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                        // The notice goes to native as "native-show-dialog" with a title and
                        // message in its extra.
                        Action mAction = new Action("native-show-dialog", 1);
                        HashMap<String, Object> dialogMap = new HashMap<>();
                        dialogMap.put("message", "您的实名信息已存在于" + AppSDK.getInstance().getActContext().getString(R.string.companyName) + "平台的账号实名库，目前可以正常登录" +
                                (TextUtils.isEmpty(gameName) ? AppSDK.getInstance().getActContext().getString(R.string.companyName) : gameName) + "进行体验，请确认");
                        dialogMap.put("title", "提示");
                        mAction.extra = dialogMap;
                        UserActionResponse.getInstance().replyActionToNative(mAction);

                        CombSdkInfo combSdkInfo = Utils.getObjectByKey("sdk_info", CombSdkInfo.class);
                        // The birthday in both caches is replaced only when the extra has a
                        // non-empty one. The real-name flag is set true in both caches regardless.
                        String birthday = SafeMap.transformTo(extra, "birthday", "");
                        if (combSdkInfo != null) {
                            if (!TextUtils.isEmpty(birthday)) {
                                combSdkInfo.setBirthday(birthday);
                            }
                            combSdkInfo.setRealName(true);
                            Utils.setObjectByKey("sdk_info", combSdkInfo);
                        }
                        EnvCombSdkInfo envCombSdkInfo = Utils.getObjectByKey("sdk_last_info", EnvCombSdkInfo.class);
                        if (envCombSdkInfo != null) {
                            if (!TextUtils.isEmpty(birthday)) {
                                envCombSdkInfo.setBirthday(birthday);
                            }
                            envCombSdkInfo.setRealName(true);
                            Utils.setObjectByKey("sdk_last_info", envCombSdkInfo);
                        }
                    }

                    //开始心跳
                    UserActionResponse.getInstance().replyActionToNative(new Action("native-start-heart-beat", 0));
                }
            } else {
                Log.d(TAG, "请求实名认证配置出错");
            }
        }

    }
}
