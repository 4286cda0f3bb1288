/*
 * Gives each secondary process its own WebView data directory, then fills SDKConfig with the
 * game's activity class and game id before starting the SDK.
 */
package com.lanbero.gamesdk;

import android.app.Application;
import android.os.Build;
import android.webkit.WebView;

import androidx.multidex.MultiDexApplication;

import com.cocos.game.AppActivity;
import com.selbeza.klddx.R;
import com.lanbero.gamesdk.common.AppSDK;
import com.lanbero.gamesdk.common.config.SDKConfig;

public class GameApplication extends MultiDexApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName = Application.getProcessName();
            // From Android 9, one WebView data directory cannot be shared by several processes, so
            // each non-main process gets a suffix named after itself.
            if (!getPackageName().equals(processName)) {
                WebView.setDataDirectorySuffix(processName);
            }
        }
        // SDKConfig is filled first, so its values are already set when applicationOnCreator runs.
        initLaunch();
        AppSDK.getInstance().applicationOnCreator(this);
    }

    private void initLaunch() {
        SDKConfig.activityClass = AppActivity.class;
        SDKConfig.gameId = this.getString(R.string.gameId);
    }
}
