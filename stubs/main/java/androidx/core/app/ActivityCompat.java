/*
 * Stand-in for androidx core's ActivityCompat (not served here): asks the platform directly.
 */
package androidx.core.app;

import android.app.Activity;

public class ActivityCompat {
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // Unlike androidx, no fallback below API 23, where this platform method is absent.
        activity.requestPermissions(permissions, requestCode);
    }
}
