/*
 * ActionCenter.getAllCallbacks finds the registered responses that implement this interface and
 * lists each one once, even when it is registered under several names.
 */
package com.lanbero.gamesdk.common.action;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

/**
 * A response that also wants the game activity's events, forwarded by AppSDK.
 */
public interface ActivityCallback {
    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onCreate(Bundle savedInstanceState);

    boolean onKeyDown(int keyCode, KeyEvent event);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onDestroy();
}
