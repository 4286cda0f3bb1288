/*
 * Tests the app's launch through the privacy agreement. The agree flag kept in the
 * XY_SP_CONFIG_FILE preferences decides whether the launch screen asks first or goes straight to
 * the game's AppActivity. Agreeing stores the flag and opens the game with a studio view shown
 * over it until the game sends game-init. Disagreeing, or pressing back during the splash, leaves
 * no activity.
 */
package com.lanbero.gamesdk;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.cocos.game.AppActivity;
import com.cocos.lib.CocosJavascriptJavaBridge;
import com.lanbero.gamesdk.common.AppSDK;
import com.lanbero.gamesdk.common.LaunchActivity;
import com.lanbero.stub.HostRunner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    private final HostRunner host = new HostRunner();

    @After
    public void stop() {
        host.server.stop();
    }

    private boolean agreed() {
        // Reads the flag the agree button writes; it is false when never set.
        return RuntimeEnvironment.getApplication().getSharedPreferences("XY_SP_CONFIG_FILE", Context.MODE_PRIVATE).getBoolean("sdk_protocol", false);
    }

    @Test
    public void agreeStoresTheFlagAndStartsTheGameWithTheStudioView() throws Exception {
        host.start();
        // settle(1600) lets the splash pass before the agreement buttons are clicked.
        host.settle(1600);
        host.step("click agreeBtn");
        assertTrue(agreed());
        assertTrue(host.front() instanceof AppActivity);
        FrameLayout game = (FrameLayout) ((AppActivity) host.front()).findViewById(android.R.id.content);
        // The studio view is the first child of the first child of the content frame.
        View studio = ((FrameLayout) game.getChildAt(0)).getChildAt(0);
        assertEquals(View.VISIBLE, studio.getVisibility());

        // game-init hides the studio view and is sent back to the game as the first evaluated
        // line.
        host.step("{\"action\":\"game-init\",\"extra\":{}}");
        assertEquals(View.GONE, studio.getVisibility());
        assertTrue(CocosJavascriptJavaBridge.evaluated.get(0).startsWith("HSDK.receiveMsgFromSDK({\"action\":\"game-init\""));
    }

    @Test
    public void disagreeClosesTheAppWithoutTheGame() throws Exception {
        host.start();
        host.settle(1600);
        host.step("click disagreeBtn");
        assertFalse(agreed());
        // No activity left in the host means the app closed.
        assertTrue(host.activities.isEmpty());
    }

    @Test
    public void backDuringTheSplashLeavesWithoutTheGame() throws Exception {
        // commit() writes at once, so the launch that follows already sees the agreement.
        RuntimeEnvironment.getApplication().getSharedPreferences("XY_SP_CONFIG_FILE", Context.MODE_PRIVATE).edit().putBoolean("sdk_protocol", true).commit();
        host.start();
        // Back is pressed before the splash ends; after waiting past it, no game has started.
        host.front().onBackPressed();
        host.settle(1600);
        assertTrue(host.activities.isEmpty());
    }

    @Test
    public void aSecondLaunchGoesStraightToTheGame() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("XY_SP_CONFIG_FILE", Context.MODE_PRIVATE).edit().putBoolean("sdk_protocol", true).commit();
        host.start();
        host.settle(1600);
        assertTrue(host.front() instanceof AppActivity);
        // The first activity in the host's list is not a LaunchActivity, so the agreement screen
        // never appeared.
        assertFalse(host.activities.get(0).get() instanceof LaunchActivity);
    }
}
