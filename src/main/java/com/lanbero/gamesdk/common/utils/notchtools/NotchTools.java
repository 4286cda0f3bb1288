/*
 * Puts an activity's window into sticky full screen that lays out across the short-edge display
 * cutout, and reads the cutout's top inset. One shared instance serves every caller and holds no
 * state. The onCreate call and the focus-change call apply the same window changes; only the first
 * reports the notch through the callback.
 */
package com.lanbero.gamesdk.common.utils.notchtools;

import android.app.Activity;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.lanbero.gamesdk.common.utils.notchtools.core.NotchProperty;
import com.lanbero.gamesdk.common.utils.notchtools.core.OnNotchCallBack;

/**
 * Full screen that reaches into the notch, and the notch's height.
 */
public class NotchTools {
    private static final NotchTools fullScreenTools = new NotchTools();

    public static NotchTools getFullScreenTools() {
        return fullScreenTools;
    }

    public void fullScreenUseStatusForActivityOnCreate(Activity activity, OnNotchCallBack callBack) {
        Window window = activity.getWindow();
        fullScreen(window);
        if (callBack != null) {
            int height = getNotchHeight(window);
            // A notch is reported only when the inset is above 0, so a window that is not yet
            // attached reports no notch.
            callBack.onNotchPropertyCallback(new NotchProperty(height > 0, height));
        }
    }

    public void fullScreenUseStatusForOnWindowFocusChanged(Activity activity) {
        // Repeats the onCreate window changes without reporting the notch.
        fullScreen(activity.getWindow());
    }

    /**
     * The top inset of the display cutout, 0 when there is none or the window is not attached.
     */
    public int getNotchHeight(Window window) {
        // getRootWindowInsets is null until the decor view is attached to a window.
        WindowInsets insets = window.getDecorView().getRootWindowInsets();
        DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
        return cutout == null ? 0 : cutout.getSafeInsetTop();
    }

    private void fullScreen(Window window) {
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        WindowManager.LayoutParams params = window.getAttributes();
        // SHORT_EDGES lets the window draw into the cutout along the screen's short edges, in
        // portrait and landscape alike.
        params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        window.setAttributes(params);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
