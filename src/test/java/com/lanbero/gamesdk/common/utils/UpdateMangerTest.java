/*
 * Runs UpdateManger's update dialog end to end. offer builds an app-update action that points at
 * FileEndpoints on the test server. The tests then cover download, pause and resume, a dropped
 * transfer, a checksum mismatch, cancel, and a forced update with a jump link. Downloads land in
 * apkDownload under the cache dir as game.apk.tmp, and the install intent names game.apk. Failure
 * or cancel instead answers the game with update_step 8. Because downloads run off the main
 * thread, await alternates idling the main looper with real sleeps.
 */
package com.lanbero.gamesdk.common.utils;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.cocos.lib.CocosJavascriptJavaBridge;
import com.lanbero.gamesdk.common.AppSDK;
import com.lanbero.gamesdk.common.action.Action;
import com.lanbero.gamesdk.common.beans.UpdateInfoDate;
import com.lanbero.stub.FileEndpoints;
import com.lanbero.stub.HostRunner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateMangerTest {
    private final HostRunner host = new HostRunner();
    /**
     * Kept so tests can call onPause and onResume as the activity would.
     */
    private UpdateManger manger;

    @After
    public void stop() {
        host.server.stop();
    }

    /** As the game's native code offers an update, on a game action (tag 2). */
    private void offer(int updateType, int upgradeMethod, String jumpLink, String md5) throws Exception {
        host.startGame();
        UpdateInfoDate info = new UpdateInfoDate();
        // The link serves FileEndpoints.PACKAGE; the md5 to check against is passed separately in
        // extra.
        info.setLink(host.server.url() + FileEndpoints.PATH);
        info.setJumpLink(jumpLink);
        info.setUpdateType(updateType);
        info.setUpgradeMethod(upgradeMethod);
        Map<String, Object> extra = new HashMap<>();
        extra.put("updateInfoDate", info);
        extra.put("md5", md5);
        extra.put("saveFile", "game.apk");
        manger = new UpdateManger(new Action("app-update", 2, extra));
        manger.showUpdateDialog();
        // Lets the dialog show before tests look up its views.
        host.settle(100);
    }

    private File apk(String suffix) {
        return new File(AppSDK.getInstance().getActContext().getCacheDir(), "apkDownload/game.apk" + suffix);
    }

    private boolean answered() {
        // Step 8 is the answer the game gets when the update ends without installing, as the
        // cancel and bad-checksum tests rely on.
        return CocosJavascriptJavaBridge.evaluated.stream().anyMatch(s -> s.contains("\"update_step\":8"));
    }

    /** Lets time pass until an activity is started (returned) or the game is answered. */
    private Intent await() throws InterruptedException {
        // At most 500 rounds of 20 ms looper time plus 20 ms of real sleep, roughly 20 s of wall
        // time, before returning null.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (started != null) return started;
            if (answered()) return null;
            Thread.sleep(20);
        }
        return null;
    }

    private void assertInstalls(Intent intent) {
        assertNotNull(intent);
        assertEquals("application/vnd.android.package-archive", intent.getType());
        // The data URI is the file provider authority followed by the absolute path of game.apk,
        // so the installer gets the finished file, not the .tmp one.
        assertEquals("content://com.selbeza.klddx.fileProvider" + apk("").getAbsolutePath(), intent.getDataString());
    }

    @Test
    public void confirmDownloadsWithProgressAndSendsTheInstallIntent() throws Exception {
        offer(1, 1, null, FileEndpoints.MD5);
        host.step("click updateConfirm");
        assertEquals(View.GONE, host.view("updateButtons").getVisibility());

        assertInstalls(await());
        // The progress text reached 100% before the intent was sent.
        assertTrue(HostRunner.texts(host.window()).contains("正在下载 100%"));

        // Back from the installer: a button that installs the package kept.
        manger.onResume();
        assertTrue(HostRunner.texts(host.window()).contains("立即安装"));
        host.step("click updateConfirm");
        assertInstalls(await());
    }

    @Test
    public void aPausedDownloadResumesWithRange() throws Exception {
        offer(1, 1, null, FileEndpoints.MD5);
        host.step("click updateConfirm");
        // Waits up to about 5 s for the first bytes, so the pause interrupts a download that is
        // already under way.
        for (int i = 0; i < 500 && apk(".tmp").length() == 0; i++) Thread.sleep(10);
        manger.onPause();
        host.settle(0);
        long kept = apk(".tmp").length();
        assertTrue(kept > 0 && kept < FileEndpoints.PACKAGE.length);

        manger.onResume();
        assertInstalls(await());
        // The server logged two Range headers: none on the first request, then bytes=kept- on the
        // resume, e.g. bytes=40960- if 40960 bytes had been kept.
        assertEquals(List.of("null", "bytes=" + kept + "-"), host.server.store.get("file.ranges"));
    }

    @Test
    public void aDroppedDownloadKeepsTheBytesReceivedForItsResume() throws Exception {
        offer(1, 1, null, FileEndpoints.MD5);
        // The replacement handler announces the full length but writes only the first 100 << 10 =
        // 102400 bytes, then closes.
        host.server.on(FileEndpoints.PATH, req -> {
            req.exchange.sendResponseHeaders(200, FileEndpoints.PACKAGE.length);
            req.exchange.getResponseBody().write(FileEndpoints.PACKAGE, 0, 100 << 10);
            req.exchange.getResponseBody().flush();
            req.exchange.close();
            return req.exchange;
        });
        host.step("click updateConfirm");
        assertNull(await());
        // The partial bytes stay in the .tmp file for a later resume instead of being deleted.
        assertEquals(100 << 10, apk(".tmp").length());
    }

    @Test
    public void aWrongMd5DeletesThePackageAndCountsAsAFailure() throws Exception {
        // This md5 cannot match the package, so verification fails after the full download.
        offer(1, 1, null, "0123456789abcdef0123456789abcdef");
        host.step("click updateConfirm");
        assertNull(await());
        assertTrue(answered());
        assertFalse(apk("").exists());
    }

    @Test
    public void cancelClosesTheDialogAndAnswersStep8() throws Exception {
        offer(1, 1, null, FileEndpoints.MD5);
        host.step("click updateCancel");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(answered());
        assertEquals("取消更新", ShadowToast.getTextOfLatestToast());
        // An empty range log shows that cancel never started a download.
        assertEquals(List.of(), host.server.store.get("file.ranges"));
    }

    @Test
    public void aForcedUpdateHasNoCancelAndOpensTheJumpLinkTapTapThroughItsScheme() throws Exception {
        // updateType 2 is the forced case, as the hidden cancel button confirms.
        offer(2, 2, "https://www.taptap.cn/app/1234", null);
        assertEquals(View.GONE, host.view("updateCancel").getVisibility());
        host.view("updateConfirm").performClick();
        assertTrue(await().getDataString().startsWith("taptap://taptap.com/app?app_id=tap-app-id&"));

        // With the app id cleared, the plain jump link is opened instead of the app scheme.
        AppSDK.getInstance().getAppSDKConfig().TapTapAPPID = "";
        host.view("updateConfirm").performClick();
        assertEquals("https://www.taptap.cn/app/1234", await().getDataString());
    }
}
