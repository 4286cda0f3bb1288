/*
 * Ties the engine's game activity to AppSDK. onCreate runs the engine's setup, puts the activity
 * in full screen, initialises the SDK from its config and lays the SDK view over mFrameLayout.
 * Only after that does it hand the activity and saved state to AppSDK, so those calls find the SDK
 * already set up. Every other override runs the engine's method first and then AppSDK's, except
 * onKeyDown, where AppSDK decides first.
 */
package com.cocos.game;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.cocos.lib.CocosActivity;
import com.lanbero.gamesdk.SDKBridge;
import com.lanbero.gamesdk.common.AppSDK;

/**
 * The game's activity: the engine draws the game in mFrameLayout; the SDK is started here, with
 * the studio view over the game until the game's first message, and gets the activity's events.
 */
public class AppActivity extends CocosActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The engine's onCreate runs before any SDK call, since the SDK steps below use
        // mFrameLayout.
        super.onCreate(savedInstanceState);
        AppSDK.getInstance().fullScreenForActivityOnCreate(this);
        SDKBridge.initByConfig(this);
        AppSDK.getInstance().addViewBeforeShow(this, mFrameLayout);
        AppSDK.getInstance().onCreatorInGameActivity(this);
        AppSDK.getInstance().onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppSDK.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppSDK.getInstance().onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppSDK.getInstance().onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        AppSDK.getInstance().onWindowFocusChanged(this, hasFocus);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When AppSDK returns true the key never reaches the engine; otherwise the engine's
        // default handling decides the result.
        return AppSDK.getInstance().onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        AppSDK.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
