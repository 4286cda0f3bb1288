/*
 * Holds the game SDK's process-wide state and is the entry point that the host game calls. A
 * lazily created singleton owns the config objects and the user message, starts networking,
 * logging and plugin registration, and passes each activity lifecycle event on to every
 * ActivityCallback that ActionCenter holds. Actions flow both ways: sendActionFromNative tags an
 * Action 1 and receiveMsgFromHSDK tags it 2 before handing it to ActionCenter, and
 * onActionCallback passes results back to the ActionHandler given to startSDK. Plugins are found
 * by class name through reflection, so a plugin left out of the build is skipped with a log line.
 * startSDK sets actContext, actionHandler and lifecycle, which the later calls read.
 */
package com.lanbero.gamesdk.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.DrawableRes;

import com.alibaba.fastjson.JSON;
import com.lanbero.gamesdk.common.action.Action;
import com.lanbero.gamesdk.common.action.ActionCenter;
import com.lanbero.gamesdk.common.action.ActionResponse;
import com.lanbero.gamesdk.common.action.ActivityCallback;
import com.lanbero.gamesdk.common.beans.UserMessage;
import com.lanbero.gamesdk.common.config.AdConfig;
import com.lanbero.gamesdk.common.config.AntiAddictionConfig;
import com.lanbero.gamesdk.common.config.AppSDKConfig;
import com.lanbero.gamesdk.common.config.CodeConfig;
import com.lanbero.gamesdk.common.config.LoginConfig;
import com.lanbero.gamesdk.common.config.PayConfig;
import com.lanbero.gamesdk.common.config.SDKConfig;
import com.lanbero.gamesdk.common.config.ShareConfig;
import com.lanbero.gamesdk.common.logs.AndroidLogAdapter;
import com.lanbero.gamesdk.common.logs.DiskLogAdapter;
import com.lanbero.gamesdk.common.logs.Log;
import com.lanbero.gamesdk.common.network.DefaultRequestHandler;
import com.lanbero.gamesdk.common.network.EasyConfig;
import com.lanbero.gamesdk.common.network.LoggingInterceptor;
import com.lanbero.gamesdk.common.network.config.IRequestInterceptor;
import com.lanbero.gamesdk.common.network.cookie.CookiesManager;
import com.lanbero.gamesdk.common.network.lifecycle.ActivityLifecycle;
import com.lanbero.gamesdk.common.network.model.HttpHeaders;
import com.lanbero.gamesdk.common.network.model.HttpParams;
import com.lanbero.gamesdk.common.request.RequestServerManager;
import com.lanbero.gamesdk.common.utils.Utils;
import com.lanbero.gamesdk.common.utils.notchtools.NotchTools;
import com.lanbero.gamesdk.common.utils.notchtools.core.NotchProperty;
import com.lanbero.gamesdk.common.utils.notchtools.core.OnNotchCallBack;
import com.umeng.commonsdk.UMConfigure;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;

import okhttp3.OkHttpClient;

public class AppSDK {
    /**
     * Lock used only by getInstance to make creation of the singleton a one-time step when several
     * threads race on the first call.
     */
    private final static Object objectLock = new Object();
    /**
     * Current host activity. startSDK sets it, and onResume replaces it when a different activity
     * resumes. initOaidConfig and initNetworkConfig read it.
     */
    public Activity actContext = null;
    private static final String TAG = "AppSDK";
    private ActivityLifecycle lifecycle = null;
    private static AppSDK instance = null;
    /**
     * Static receiver for results, set by startSDK. Until it is set, onActionCallback drops every
     * action without notice.
     */
    private static ActionHandler actionHandler = null;
    /**
     * The config objects below are created once with the singleton and never replaced. The getters
     * return these same instances, and callers change them in place, as startSDK does with
     * ComGameId and GameVersion.
     */
    private final AppSDKConfig config = new AppSDKConfig();
    private final UserMessage mUsermessage = new UserMessage();
    private final LoginConfig loginConfig = new LoginConfig();
    private final PayConfig payConfig = new PayConfig();
    private final CodeConfig codeConfig = new CodeConfig();

    private final ShareConfig shareConfig = new ShareConfig();
    private final AdConfig adConfig = new AdConfig();
    private final SDKConfig sdkConfig = new SDKConfig();
    private final AntiAddictionConfig antiAddictionConfig = new AntiAddictionConfig();

    private AppSDK() {
    }

    /**
     * Double-checked creation: the unsynchronized check skips the lock once the instance exists,
     * and the second check inside the lock stops two racing first callers from each building an
     * instance.
     */
    public static AppSDK getInstance() {
        if (instance == null) {
            synchronized (objectLock) {
                if (instance == null) {
                    instance = new AppSDK();
                }
            }
        }
        return instance;
    }

    /**
     * Tries each plugin class in the order listed. A class present in the build registers its
     * actions with ActionCenter. A missing class fails inside instanceResponseByName and is only
     * logged, so this list may name plugins that a given build does not include.
     */
    private void actionCenterRegister() {
        instanceResponseByName("com.lanbero.gamesdk.common.sdk.SDKActionResponse");
        instanceResponseByName("com.lanbero.htlog.LogActionResponse");
        instanceResponseByName("com.lanbero.wechat.WechatActionResponse");
        instanceResponseByName("com.lanbero.user.UserActionResponse");
        instanceResponseByName("com.lanbero.qq.QqActionResponse");
        instanceResponseByName("com.lanbero.share.ShareActionResponse");
        instanceResponseByName("com.lanbero.realname.RealNameActionResponse");
        instanceResponseByName("com.lanbero.pay.PayActionResponse");
        instanceResponseByName("com.lanbero.alipay.AliPayActionResponse");
        instanceResponseByName("com.lanbero.ad.AdActionResponse");
        instanceResponseByName("com.lanbero.oppo.OppoActionResponse");
        instanceResponseByName("com.lanbero.vivo.VivoActionResponse");
        instanceResponseByName("com.lanbero.xiaomi.XiaoMiActionResponse");
        instanceResponseByName("com.lanbero.xiaomi.MiMoAdActionResponse");
        instanceResponseByName("com.lanbero.vivo.VivoAdActionResponse");
        instanceResponseByName("com.lanbero.oppo.OppoAdActionResponse");
        instanceResponseByName("com.lanbero.bidad.AdActionResponse");
        instanceResponseByName("com.lanbero.douyin.DouYinActionResponse");
        instanceResponseByName("com.lanbero.taptap.TapTapActionResponse");
        instanceResponseByName("com.lanbero.oaid.OAIDActionResponse");
        instanceResponseByName("com.lanbero.applog.ApplogActionResponse");
        instanceResponseByName("com.lanbero.pic.PicSelectActionResponse");
        instanceResponseByName("com.lanbero.ad_tap.AdActionResponse");
        instanceResponseByName("com.lanbero.miit.OAIDActionResponse");
        instanceResponseByName("com.lanbero.wechat.ACEActionResponse");
        instanceResponseByName("com.lanbero.douyin_sjsdhz.ApplogActionResponse");
        instanceResponseByName("com.lanbero.toufang.TouFangActionResponse");
        instanceResponseByName("com.lanbero.tt.ApplogActionResponse");
        instanceResponseByName("com.lanbero.gdt.ApplogActionResponse");
        instanceResponseByName("com.lanbero.push.PushActionResponse");

    }

    /**
     * The file adapter is added only when logcat output is also enabled. If isEnabledLogcat is
     * false, isEnableWriteLogToFile has no effect.
     */
    private void configLogcat(Activity act) {
        if (this.config.isEnabledLogcat) {
            Log.addLogAdapter(new AndroidLogAdapter());
            if (this.config.isEnableWriteLogToFile) {
                Log.addLogAdapter(new DiskLogAdapter(act));
            }
        }
    }

    /**
     * Calls a static OnCreatorInGameActivity(Activity) on the plugin class through reflection. The
     * receiver is null, so the method must be static. A missing class, a missing method and any
     * failure during the call are each logged at debug level and swallowed.
     */
    private void creator_in_game_activity(Activity activity) {
        try {
            Class<?> cls = Class.forName("com.lanbero.douyin_sjsdhz.ApplogActionResponse");
            Method method = cls.getMethod("OnCreatorInGameActivity", Activity.class);
            method.invoke(null, activity);

        } catch (ClassNotFoundException e) {
            Log.d(TAG, "douyin_sjsdhz类未找到: " + e.getMessage());
        } catch (NoSuchMethodException e) {
            Log.d(TAG, "onCreateInApplication: " + e.getMessage());
        } catch (Exception e) {
            Log.d(TAG, "douyin_sjsdhz.onCreateInApplication: " + e.getMessage());
        }
    }

    /**
     * The network setup goes through runOnUiThread, so it runs at once if startSDK is called on
     * the UI thread and is queued otherwise. In the second case, plugins registered on the next
     * lines may run before EasyConfig is configured. The file MD5 work runs on its own thread, and
     * nothing here waits for it.
     */
    private void initConfig(final Activity act) {
        initNetworkConfig(act);
        configLogcat(act);
        actionCenterRegister();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Utils.getFileMD5(act);
            }
        }).start();
    }

    /**
     * Implemented in native code. Calling either method needs the native library that provides it
     * to be loaded already.
     */
    public static native String getSoList();

    public static native int getClient(String soBuild);

    /**
     * Stores the Android ID in config first, so it is in place before the native-oaid action
     * reaches the native responses. This dispatch sets no tag, unlike sendActionFromNative.
     */
    private void initOaidConfig() {
        this.config.AndroidID = Utils.getAndroidId(this.actContext);
        Action action = new Action("native-oaid", 0, null);
        ActionCenter.getInstance().dispatchActionToNativeResponses(action);


    }

    /**
     * Same reflective hook as creator_in_game_activity, but it calls the static
     * onCreateInApplication(Context) from the application start path. Every failure is logged and
     * ignored.
     */
    private void init_sjsdhz_in_application(Context context) {
        try {
            Class<?> cls = Class.forName("com.lanbero.douyin_sjsdhz.ApplogActionResponse");
            Method method = cls.getMethod("onCreateInApplication", Context.class);
            method.invoke(null, context);

        } catch (ClassNotFoundException e) {
            Log.d(TAG, "douyin_sjsdhz类未找到: " + e.getMessage());
        } catch (NoSuchMethodException e) {
            Log.d(TAG, "onCreateInApplication: " + e.getMessage());
        } catch (Exception e) {
            Log.d(TAG, "douyin_sjsdhz.onCreateInApplication: " + e.getMessage());
        }
    }

    /**
     * Calls the plugin's static getInstance through reflection (the receiver argument is ignored
     * for a static method), casts the result to ActionResponse and lets it register its actions.
     * Catching Throwable also covers linkage errors from a partly present plugin. It returns null
     * on any failure or a null instance, and actionCenterRegister ignores the return value.
     */
    private ActionResponse instanceResponseByName(String clazz) {
        try {
            Class<?> cls = Class.forName(clazz);
            Method method = cls.getMethod("getInstance");
            ActionResponse response = (ActionResponse) method.invoke(cls);
            if (null != response) {
                response.registerAction();
                Log.d(TAG, "插件:" + clazz + "已加载");
                return response;
            }
        } catch (Throwable ex) {
            Log.d(TAG, "error=" + ex.getMessage());
        }
        return null;
    }

    /**
     * Shows the launch overlay with the default launch_studio drawable as its fallback image.
     */
    public void addViewBeforeShow(Activity activity, FrameLayout layout) {
        addViewBeforeShow(activity, layout, R.drawable.launch_studio);
    }

    /**
     * Umeng is always pre-initialized, but full init runs only after the sdk_protocol flag in
     * XY_SP_CONFIG_FILE is true. The flag defaults to false, so before the user agrees only
     * preInit happens here. The plugin's application hook runs in both cases.
     */
    public void applicationOnCreator(Context context) {
        UMConfigure.preInit(context, context.getResources().getString(R.string.umAppKey), context.getResources().getString(R.string.channel));
        SharedPreferences prefs = context.getSharedPreferences("XY_SP_CONFIG_FILE", Context.MODE_PRIVATE);
        boolean sdkAgreed = prefs.getBoolean("sdk_protocol", false);
        if (sdkAgreed) {
            UMConfigure.init(context, context.getResources().getString(R.string.umAppKey), context.getResources().getString(R.string.channel), 1, "");
        }
        init_sjsdhz_in_application(context);
    }

    public String actionToEgretMessage(Action act) {
        return ActionCenter.getInstance().actionToEgretMessage(act);
    }

    public String actionToMessage(Action act) {
        return ActionCenter.getInstance().actionToMessage(act);
    }

    public Activity getActContext() {
        return this.actContext;
    }

    public ActivityLifecycle getActivityLifecycle() {
        return this.lifecycle;
    }

    public AdConfig getAdConfig() {
        return this.adConfig;
    }

    public AntiAddictionConfig getAntiAddictionConfig() {
        return this.antiAddictionConfig;
    }

    public AppSDKConfig getAppSDKConfig() {
        return this.config;
    }

    public String getBuildTime() {
        return this.config.BuildTime;
    }

    public CodeConfig getCodeConfig() {
        return this.codeConfig;
    }

    public LoginConfig getLoginConfig() {
        return this.loginConfig;
    }

    public PayConfig getPayConfig() {
        return this.payConfig;
    }


    public PushCallback getPushCallback() {
        return this.pushCallback;
    }

    public String getSDKVersion() {
        return this.config.SdkVersion;
    }

    public SDKConfig getSdkConfig() {
        return this.sdkConfig;
    }

    public ShareConfig getShareConfig() {
        return this.shareConfig;
    }

    public UserMessage getUserMessage() {
        return this.mUsermessage;
    }

    /**
     * Sends game-init through sendActionFromNative, so it is tagged 1 like any other
     * native-originated action.
     */
    public void handleInit() {
        Action action = new Action("game-init", 0, null);
        sendActionFromNative(action);
    }

    public void initAppsFlyer(Application application, String appKey, ActionCallback callback) {

    }

    public void initSDK(Context context, String appKey, String key) {

    }

    /**
     * Replaces a null extra with an empty HashMap, so the handler never has to null-check extra.
     * The action object passed in is changed in place.
     */
    public void onActionCallback(Action action) {
        if (actionHandler != null) {
            if (null == action.extra) {
                action.extra = new HashMap<>();
            }
            actionHandler.onAction(action);
        }
    }

    /**
     * Each lifecycle forwarder below fetches the current callback list on every call. It skips
     * null entries and does nothing when the list is null or empty.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        List<ActivityCallback> callbacks = ActionCenter.getInstance().getAllCallbacks();
        if (null != callbacks && callbacks.size() > 0) {
            for (ActivityCallback ac : callbacks) {
                if (null != ac) {
                    ac.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        List<ActivityCallback> callbacks = ActionCenter.getInstance().getAllCallbacks();
        if (null != callbacks && callbacks.size() > 0) {
            for (ActivityCallback ac : callbacks) {
                if (null != ac) {
                    ac.onCreate(savedInstanceState);
                }
            }
        }
    }

    public void onCreatorInGameActivity(Activity activity) {
        creator_in_game_activity(activity);
    }

    public void onDestroy() {
        List<ActivityCallback> callbacks = ActionCenter.getInstance().getAllCallbacks();
        if (null != callbacks && callbacks.size() > 0) {
            for (ActivityCallback ac : callbacks) {
                if (null != ac) {
                    ac.onDestroy();
                }
            }
        }
    }

    /**
     * Unlike the other forwarders, this one returns a value: true if any callback handled the key.
     * The loop does not stop at the first true, so every callback sees the event. For example,
     * callbacks returning false, true, false are all called, and the result is true.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        List<ActivityCallback> callbacks = ActionCenter.getInstance().getAllCallbacks();
        if (null != callbacks && callbacks.size() > 0) {
            boolean handled = false;
            for (ActivityCallback ac : callbacks) {
                if (null != ac && ac.onKeyDown(keyCode, event)) {
                    handled = true;
                }
            }
            return handled;
        }
        return false;
    }

    public void onPause(Activity act) {
        List<ActivityCallback> callbacks = ActionCenter.getInstance().getAllCallbacks();
        if (null != callbacks && callbacks.size() > 0) {
            for (ActivityCallback ac : callbacks) {
                if (null != ac) {
                    ac.onPause(act);
                }
            }
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        List<ActivityCallback> callbacks = ActionCenter.getInstance().getAllCallbacks();
        if (null != callbacks && callbacks.size() > 0) {
            for (ActivityCallback ac : callbacks) {
                if (null != ac) {
                    ac.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
            }
        }
    }

    /**
     * A different activity becomes actContext and gets a fresh ActivityLifecycle. Resuming the
     * same activity keeps the existing lifecycle. Activity does not override equals, so this is an
     * identity check.
     */
    public void onResume(Activity act) {
        if (!this.actContext.equals(act)) {
            this.actContext = act;
            this.lifecycle = new ActivityLifecycle(act);
        }

        List<ActivityCallback> callbacks = ActionCenter.getInstance().getAllCallbacks();
        if (null != callbacks && callbacks.size() > 0) {
            for (ActivityCallback ac : callbacks) {
                if (null != ac) {
                    ac.onResume(act);
                }
            }
        }
    }

    /**
     * Full-screen mode is reapplied only when focus is gained. Losing focus changes nothing.
     */
    public void onWindowFocusChanged(Activity act, boolean hasFocus) {
        if (hasFocus) {
            NotchTools.getFullScreenTools().fullScreenUseStatusForOnWindowFocusChanged(act);
        }

    }

    /**
     * The notch height is measured only while the cached value is below 1. Once a height of 1 or
     * more is stored, later calls keep it. A result of 0 leaves the check open, so the next call
     * measures again.
     */
    public void fullScreenForActivityOnCreate(Activity activity) {
        android.util.Log.i("devlog", "fullScreenForActivityOnCreate: ");
        NotchTools.getFullScreenTools().fullScreenUseStatusForActivityOnCreate(activity, new OnNotchCallBack() {
            @Override public void onNotchPropertyCallback(NotchProperty notchProperty) {
                if (config.mNotchHeight < 1) {
                    config.mNotchHeight = NotchTools.getFullScreenTools().getNotchHeight(activity.getWindow());
                }
            }
        });
    }

    /**
     * Parsing and dispatch both run on the main thread. The outer try only covers creating the
     * Handler and posting to it. If parsing fails, the stack trace is printed and nothing is
     * dispatched, but the overlay check below still runs.
     */
    public void receiveMsgFromHSDK(final String message) {
        Log.d("TAG", "receiveMsgFromHSDK调用 =" + message);
        try {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(() -> {
                Action action = null;
                try {
                    action = JSON.parseObject(message, Action.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (null != action) {
                    // Tag 2 marks actions that arrive through receiveMsgFromHSDK, as opposed to
                    // tag 1 from sendActionFromNative.
                    action.setTag(2);
                    ActionCenter.getInstance().dispatchActionToResponses(action);
                }
                // The first message to arrive while the launch overlay is visible hides it 300 ms
                // later. This new Handler is created inside a main-thread post, so it binds to the
                // main looper.
                if(mStudioView!=null&&mStudioView.getVisibility() == View.VISIBLE) {
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            //execute the task
                            if (mStudioView != null) {
                                android.util.Log.i("devlog", "run: 延时500ms");
                                mStudioView.setVisibility(View.GONE);
                                // Clearing the field lets a later addViewBeforeShow build a new
                                // overlay. It also stops a second delayed task from acting on this
                                // one.
                                mStudioView = null;
                            }
                        }
                    }, 300);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Overload for an already built Action. A null action does nothing here, not even the overlay
     * removal, whereas the String overload hides the overlay even when parsing fails.
     */
    public void receiveMsgFromHSDK(final Action action) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(() -> {
            if (null != action) {
                action.setTag(2);
                ActionCenter.getInstance().dispatchActionToResponses(action);
                if (mStudioView != null && mStudioView.getVisibility() == View.VISIBLE) {
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            //execute the task
                            if (mStudioView != null) {
                                mStudioView.setVisibility(View.GONE);
                                mStudioView = null;
                            }
                        }
                    }, 300);
                }
            }
        });
    }

    /**
     * Null actions are ignored. Otherwise the action is tagged 1 and sent to ActionCenter on the
     * caller's thread, with no switch to the main thread.
     */
    public void sendActionFromNative(Action action) {
        if (null != action) {
            action.setTag(1);
            ActionCenter.getInstance().dispatchActionToResponses(action);
        }
    }

    public void setPushCallback(PushCallback pushCallback) {
        this.pushCallback = pushCallback;
    }

    /**
     * ComGameId falls back to GameID when it is empty. umInit runs the full Umeng init without the
     * consent check that applicationOnCreator makes.
     */
    public void startSDK(Activity act, ActionHandler handler) {
        if (TextUtils.isEmpty(AppSDK.getInstance().getAppSDKConfig().ComGameId)) {
            AppSDK.getInstance().getAppSDKConfig().ComGameId = AppSDK.getInstance().getAppSDKConfig().GameID;
        }
        AppSDK.getInstance().umInit(act);

        try {
            // An empty GameVersion is filled from the package versionName. Any lookup failure is
            // ignored, which leaves GameVersion empty.
            if (TextUtils.isEmpty(getAppSDKConfig().GameVersion)) {
                getAppSDKConfig().GameVersion = act.getPackageManager().getPackageInfo(act.getPackageName(), 0).versionName;
            }
        } catch (Exception ignored) {
        }
        AppSDK.actionHandler = handler;
        // actContext is set before initConfig because initNetworkConfig creates its WebView from
        // getActContext(). initOaidConfig then reads it for the Android ID.
        this.actContext = act;
        lifecycle = new ActivityLifecycle(act);
        initConfig(actContext);
        initOaidConfig();
    }

    /**
     * Runs preInit and the full init back to back, using the app key and channel from string
     * resources.
     */
    public void umInit(Context context) {
        UMConfigure.preInit(context, context.getResources().getString(R.string.umAppKey), context.getResources().getString(R.string.channel));
        UMConfigure.init(context, context.getResources().getString(R.string.umAppKey), context.getResources().getString(R.string.channel), 1, "");
    }

    /**
     * The launch overlay. Null means no overlay has been added yet or it has already been removed,
     * and both receiveMsgFromHSDK overloads set it back to null after hiding it.
     */
    private RelativeLayout mStudioView;

    private PushCallback pushCallback = null;

    //工作室启动页面
    public void addViewBeforeShow(Activity activity, FrameLayout view, @DrawableRes int imageId) {
        // The null check runs on the caller's thread before the build is posted to the UI thread,
        // where the field is assigned.
        if (null == mStudioView) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mStudioView = new RelativeLayout(activity);
                    mStudioView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                    mStudioView.setBackground(activity.getResources().getDrawable(R.drawable.launch_white));
                    mStudioView.setBackgroundColor(Color.BLACK);

                    ImageView iv = new ImageView(activity);
                    int id = 0;
                    // A designSize of 0 turns this lookup off, and the id stays 0. Otherwise the
                    // screen's width-to-height ratio picks the image: 2400x1080 gives about 2.22,
                    // which is above 1.78, so big_w; 1080x1920 gives 0.5625, so big_h. Multiplying
                    // by 1.0 forces floating-point division.
                    if (AppSDK.getInstance().getAppSDKConfig().designSize != 0) {
                        if (1.0 * Utils.getDisplayW(activity) / Utils.getDisplayH(activity) > AppSDK.getInstance().getAppSDKConfig().designSize) {
                            id = Utils.getResourceId(activity, "big_w", "drawable");
                        } else {
                            id = Utils.getResourceId(activity, "big_h", "drawable");
                        }
                    }
                    // An id of 0, whether designSize was 0 or the lookup returned 0, falls back to
                    // the imageId the caller passed.
                    iv.setImageResource(id == 0 ? imageId : id);
                    iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    mStudioView.addView(iv, params);
                    view.addView(mStudioView);
                }
            });

        }
    }

    /**
     * Runs on the UI thread because a WebView must be created there. The temporary WebView exists
     * only to read the default user-agent string and is destroyed at once.
     */
    private void initNetworkConfig(Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();

                // The same CookiesManager instance serves as the OkHttp cookie jar and is also
                // handed to EasyConfig, so both share one cookie store.
                CookiesManager cookiesManager = new CookiesManager();
                clientBuilder.cookieJar(cookiesManager);
                if (config.isEnabledLogcat) {
                    clientBuilder.addInterceptor(new LoggingInterceptor());
                }
                // Uses the singleton's actContext rather than the activity parameter. During
                // startSDK these are the same activity, because actContext is assigned before
                // initConfig runs.
                final WebView webView = new WebView(AppSDK.getInstance().getActContext());
                WebSettings webSettings = webView.getSettings();
                webView.getSettings().setJavaScriptEnabled(true);
                //获取userAgent
                String userAgent = webSettings.getUserAgentString();
                webView.destroy();
                // Every request made through EasyConfig gets the WebView user agent as its
                // User-Agent header, set through the interceptor. If the read returned null, the
                // header is left as it is.
                EasyConfig.with(clientBuilder.build()).setCookiesManager(cookiesManager).setServer(RequestServerManager.getInstance().getPlatformServer()).setHandler(new DefaultRequestHandler(activity)).setInterceptor(new IRequestInterceptor() {
                    @Override
                    public void intercept(String url, String method, final HttpParams params, HttpHeaders headers) {
                        //统一添加 User-Agent 请求头
                        if (userAgent != null) {
                            headers.put("User-Agent", userAgent);
                        }
                    }
                }).setRetryCount(0)//网络请求错误重试次数
                        .setRetryTime(200)//网络请求错误重试时间
                        .into();
            }
        });

    }
}
