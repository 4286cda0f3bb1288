/*
 * Covers how the SDK answers game-init and two native UI actions, reading replies from the strings
 * CocosJavascriptJavaBridge.evaluated collected. A successful init fills the code book, login
 * order and pay list from the server. A refused or unreachable init must answer with an error and
 * leave the code book empty. Dialog checks use the latest dialog recorded by ShadowDialog.
 */
package com.lanbero.gamesdk.common.sdk;

import android.app.AlertDialog;
import android.app.Dialog;

import com.cocos.lib.CocosJavascriptJavaBridge;
import com.lanbero.gamesdk.common.AppSDK;
import com.lanbero.gamesdk.common.utils.StrUtils;
import com.lanbero.stub.HostRunner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SDKActionResponseTest {
    private final HostRunner host = new HostRunner();

    @After
    public void stop() {
        host.server.stop();
    }

    @Test
    public void gameInitLoadsTheGameConfigAndAnswersTheGame() throws Exception {
        host.startGame();
        // startGame has already sent game-init, so its answer is the first evaluated string.
        String reply = CocosJavascriptJavaBridge.evaluated.get(0);
        assertTrue(reply, reply.contains("\"action\":\"game-init\"") && reply.contains("\"errCode\":0"));
        // The code book loaded at init maps 10017 to the cancel-payment message, and an unknown
        // code gives the empty string.
        assertEquals("用户取消支付", StrUtils.getString(10017));
        assertEquals("", StrUtils.getString(99999));
        assertTrue(AppSDK.getInstance().getLoginConfig().getLoginOrderConfig().contains("app-visitor"));
        assertFalse(AppSDK.getInstance().getPayConfig().getPayList().isEmpty());
    }

    @Test
    public void aFailedGameInitAnswersAnErrorAndLeavesTheCodeBookEmpty() throws Exception {
        // Uses start instead of startGame so the agreement can be accepted by hand and init sent
        // only after the handler is replaced with a refusal.
        host.start();
        host.settle(1600);
        host.step("click agreeBtn");
        host.server.on("/sdk/game/init", req -> com.lanbero.stub.StubServer.reply(10016, "no such game", null));
        host.step("{\"action\":\"game-init\",\"tag\":2}");
        String reply = CocosJavascriptJavaBridge.evaluated.get(0);
        assertTrue(reply, reply.contains("\"errCode\":10016") && reply.contains("no such game"));
        assertEquals("", AppSDK.getInstance().getCodeConfig().CodeBook);

        // With the server gone, init gets no reply at all, and the game receives errCode -1 as the
        // second evaluated string.
        host.server.stop();
        host.step("{\"action\":\"game-init\",\"tag\":2}");
        host.settle(500);
        reply = CocosJavascriptJavaBridge.evaluated.get(1);
        assertTrue(reply, reply.contains("\"action\":\"game-init\"") && reply.contains("\"errCode\":-1"));
        assertEquals("", AppSDK.getInstance().getCodeConfig().CodeBook);
    }

    @Test
    public void loadingAndPlainDialogShowWhatTheyAreGiven() throws Exception {
        host.startGame();
        host.step("native {\"action\":\"show_loading\",\"extra\":{\"title\":\"认证中...\"}}");
        // The loading dialog must show the given title inside its window, and hide_loading must
        // dismiss that same dialog.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        assertTrue(HostRunner.texts(loading.getWindow().getDecorView()).contains("认证中..."));
        host.step("native {\"action\":\"hide_loading\"}");
        assertFalse(loading.isShowing());

        host.step("native {\"action\":\"native-show-dialog\",\"extra\":{\"title\":\"提示\",\"message\":\"你好\"}}");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(HostRunner.texts(dialog.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("提示", "你好")));
    }
}
