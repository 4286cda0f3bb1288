/*
 * Reports whether any of three hook checks fires and logs an error when one does. As written, each
 * check returns false, so detectHook returns false and logs nothing.
 */
package com.alipay.security;

import android.content.Context;

import com.lanbero.gamesdk.common.AppSDK;
import com.lanbero.gamesdk.common.logs.Log;

public class HookDetector {
    public static final String TAG = "HookCheck";
    /**
     * Captured once at construction from the SDK singleton, and null if no activity context exists
     * at that moment.
     */
    public final Context context = AppSDK.getInstance().getActContext();


    public boolean detectHook() {
          boolean hooked =  hasXposedHook(context) || hasHookFramework(context) || hasNativeHook();
          if (hooked) {
              Log.e(TAG, "包被hook");
          }
        return hooked;
    }

    // 占位检测，当前始终返回 false
    public final boolean hasXposedHook(Context context) {
        return false;
    }

    // 占位检测，当前始终返回 false
    public final boolean hasHookFramework(Context context){
        return false;
    }

    // 占位检测，当前始终返回 false
    public final boolean hasNativeHook(){
        return false;
    }


}
