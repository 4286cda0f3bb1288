/*
 * Connects the Cocos game's JavaScript side with the AppSDK action system in both directions.
 * initByConfig fills the SDK configuration from app resources and starts the SDK with a handler
 * that forwards every action to onAction. onAction uses the action's tag to send it to JavaScript
 * through callJS and callHSDK, to a native callback in the nativeAction map, or to both. Messages
 * coming from JavaScript enter through receiveMsgFromHSDK and are passed to AppSDK on the UI
 * thread.
 */
package com.lanbero.gamesdk;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;

import com.cocos.game.AppActivity;
import com.cocos.lib.CocosHelper;
import com.cocos.lib.CocosJavascriptJavaBridge;
import com.selbeza.klddx.R;
import com.lanbero.gamesdk.common.ActionCallback;
import com.lanbero.gamesdk.common.ActionHandler;
import com.lanbero.gamesdk.common.AppSDK;
import com.lanbero.gamesdk.common.action.Action;
import com.lanbero.gamesdk.common.config.AppSDKConfig;
import com.lanbero.gamesdk.common.logs.Log;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Objects;

/**
 * 游戏与 SDK 之间的桥接
 */
public class SDKBridge {

    private static final String TAG = "SDKBridge";

    /**
     * Set to true once a game-init action reaches the handler given to startSDK; nothing in this
     * class sets it back to false.
     */
    private static boolean sdkInit;

    /**
     * Native callbacks keyed by action name; onAction removes most of them after a single call.
     */
    private static final HashMap<String, ActionCallback> nativeAction = new HashMap<>();


    public static void callHSDK(final String script) {
        Log.d(TAG, "SDK 调用 HSDK :" + script);
        // The script is dropped unless the SDK's current activity is the Cocos AppActivity;
        // otherwise it is evaluated on the game thread.
        Runnable r = () -> {
            if (AppSDK.getInstance().getActContext() instanceof AppActivity) {
                CocosHelper.runOnGameThread(() -> {
                    CocosJavascriptJavaBridge.evalString(script);
                });
            }
        };
        // This short-lived thread only posts the check to the main looper, so callHSDK returns at
        // once and the activity check runs on the main thread.
        new Thread() {
            @Override
            public void run() {
                new Handler(Looper.getMainLooper()).post(r);
            }
        }.start();

    }

    public static void callJS(Action action) {
        String script = AppSDK.getInstance().actionToMessage(action);
        Log.i(TAG, "callJS: +" + script);
        // A null message from actionToMessage means nothing is sent to JavaScript.
        if (script != null)
            callHSDK(script);
    }


    /**
     * Combines the channel string resource with the channel from the optional HumeSDK class. For
     * example, resource "abc" with Hume "x" gives "abc_x", an empty Hume value gives "abc_abc",
     * and a missing class or a failed call leaves "abc".
     */
    private static String getChannel(Activity context) {
        String channel = context.getResources().getString(R.string.channel);
        try {
            Class<?> humeSDKClass = Class.forName("com.bytedance.hume.readapk.HumeSDK");
            Method getChannelMethod = humeSDKClass.getMethod("getChannel", Context.class);
            //通过反射获取 Hume 的渠道，获取失败时沿用默认渠道
            String humeChannel = (String) getChannelMethod.invoke(null, context);
            channel = channel + "_" + (TextUtils.isEmpty(humeChannel) ? channel : humeChannel);
        } catch (Exception e) {
            e.printStackTrace();
            android.util.Log.i("humesdk", "initView: " + e);
        }
        return channel;
    }

    /**
     * Config 填充基础数据然后，接入 GameSDK
     *
     * @param activity
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public static void initByConfig(Activity activity) {
        AppSDKConfig config = AppSDK.getInstance().getAppSDKConfig();
        Resources resources = activity.getResources();
        // The debug boolean resource selects env 1 with logcat on; otherwise env is 0 with logcat
        // off.
        if (resources.getBoolean(R.bool.debug)) {
            config.env = 1;
            config.isEnabledLogcat = true;
        } else {
            config.env = 0;
            config.isEnabledLogcat = false;
        }
        config.GameID = resources.getString(R.string.gameId);
        config.WeChatAppID = resources.getString(R.string.wx_appid);
        config.Channel = resources.getString(R.string.channel);
        config.TTAppId = resources.getString(R.string.TTAppId);
        config.GameTp = "app";
        config.AddictionAge = 12;
        config.GetHonorOaid = 2;
        config.TapTapAPPID = resources.getString(R.string.TapAppid);
        config.TapTapClientToken = resources.getString(R.string.TapTapClientToken);
        config.TapTapClientID = resources.getString(R.string.TapTapClientID);
        config.DouYinClientId = resources.getString(R.string.DouYinClientId);
        // Replaces the plain resource channel assigned earlier with the combined value from
        // getChannel.
        config.Channel = getChannel(activity);
        config.AppLogKey = resources.getString(R.string.AppLogKey);

        // All fields are set before startSDK is called, and every action the SDK later hands to
        // this handler goes on to onAction.
        AppSDK.getInstance().startSDK(activity, new ActionHandler() {
            @Override
            public void onAction(Action action) {
                Log.d(TAG, "Action=" + action.action);
                if (action.action.equals("game-init")) {
                    sdkInit = true;
                }
                SDKBridge.onAction(action);
            }
        });
    }


    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public static void onAction(Action action) {
        // The tag picks the route: 2 goes only to JavaScript, 1 only to a native callback, and 0
        // to the callback and then to JavaScript; any other tag is ignored.
        switch (action.tag) {
            case 2:
                //调用js 代码
                callJS(action);
                break;
            case 1:
                //调用 原生
                if (nativeAction.size() > 0) {
                    ActionCallback callback = nativeAction.get(action.action);
                    if (callback != null) {
                        callback.onActionCallback(action);
                        // start_recorder and download_file callbacks stay registered across calls
                        // and are removed only when stop_recorder or download_end arrives; every
                        // other callback is removed after its first call.
                        if (Objects.equals(action.action, "stop_recorder")) {
                            nativeAction.remove("stop_recorder");
                            nativeAction.remove("start_recorder");
                        }
                        if (Objects.equals(action.action, "download_end")) {
                            nativeAction.remove("download_file");
                            nativeAction.remove("download_end");
                        }
                        if (!Objects.equals(action.action, "start_recorder") && !Objects.equals(action.action, "download_file")) {
                            nativeAction.remove(action.action);
                        }
                    } else {
                        Log.e(TAG, "Action = " + action.action + " 原生无法处理");
                    }

                }
                break;
            case 0:
                //调用 原生 也调用 js
                if (nativeAction.size() > 0) {
                    ActionCallback callback = nativeAction.get(action.action);
                    if (callback != null) {
                        callback.onActionCallback(action);
                    }
                }
                callJS(action);
        }

    }

    //JS 传给 Java 的消息入口
    public static void receiveMsgFromHSDK(String message) {
        // Null messages are dropped; others are handed to AppSDK through runOnUiThread on the
        // SDK's current activity.
        if (message != null) {
            //本质 还是使用 通知给分发器
            AppSDK.getInstance().getActContext().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AppSDK.getInstance().receiveMsgFromHSDK(message);
                }
            });

        }
    }
}
