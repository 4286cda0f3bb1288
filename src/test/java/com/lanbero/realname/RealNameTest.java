/*
 * Tests real-name verification around visitor login. A new visitor gets RealNameAuthDialog before
 * the login result reaches the game, while a verified one logs in straight through. Empty names,
 * invalid ID numbers, under-age players, server refusals and network failures are each handled.
 * UserLoginTest.account returns the server's stored record for an account key, and the tests edit
 * it to change server-side state. Locally, sdk_info and sdk_last_info hold the CombSdkInfo and
 * EnvCombSdkInfo whose flags and birthday the tests check.
 */
package com.lanbero.realname;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.lanbero.gamesdk.common.beans.CombSdkInfo;
import com.lanbero.gamesdk.common.beans.EnvCombSdkInfo;
import com.lanbero.gamesdk.common.utils.Utils;
import com.lanbero.realname.dialog.AntiAddictionDialog;
import com.lanbero.realname.dialog.RealNameAuthDialog;
import com.lanbero.stub.HostRunner;
import com.lanbero.stub.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import static com.lanbero.user.UserLoginTest.account;
import static com.lanbero.user.UserLoginTest.errCode;
import static com.lanbero.user.UserLoginTest.toGame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RealNameTest {
    private final HostRunner host = new HostRunner();

    @After
    public void stop() {
        host.server.stop();
    }

    private Map<String, Object> newVisitor() throws Exception {
        host.startGame();
        host.step("{\"action\":\"user-visitorlogin\",\"extra\":{}}");
        // The account key is app-visitor: followed by the device's UDID.
        return account(host, "app-visitor:" + Utils.getUDID());
    }

    private void submit(String name, String id) throws Exception {
        host.step("type inputName " + name);
        host.step("type inputId " + id);
        host.step("click submit");
    }

    /**
     * True only if the latest dialog is of that class and still showing.
     */
    private static boolean showing(Class<?> cls) {
        Dialog d = ShadowDialog.getLatestDialog();
        return cls.isInstance(d) && d.isShowing();
    }

    @Test
    public void aNewUserVerifiesBeforeTheResultAndLaterLogsInStraightToIt() throws Exception {
        Map<String, Object> user = newVisitor();
        RealNameAuthDialog dialog = (RealNameAuthDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The game gets no login result while verification is pending.
        assertNull(toGame("user-visitorlogin"));

        submit("张三", "110101199003074514");
        assertEquals(true, user.get("realName"));
        assertTrue(Utils.getObjectByKey("sdk_info", CombSdkInfo.class).isRealName());
        // The stored birthday is the eight birth-date digits of the submitted ID number.
        assertEquals("19900307", Utils.getObjectByKey("sdk_last_info", EnvCombSdkInfo.class).getBirthday());
        assertFalse(dialog.isShowing());
        JSONObject result = toGame("user-visitorlogin");
        assertEquals(0, errCode(result));
        assertEquals(user.get("uniqueId"), result.getJSONObject("extra").getString("uniqueId"));

        host.step("{\"action\":\"user-logout\",\"extra\":{}}");
        host.settle(1000);
        host.step("{\"action\":\"user-visitorlogin\",\"extra\":{}}");
        assertTrue(Utils.getObjectByKey("sdk_last_info", EnvCombSdkInfo.class).isRealName());
        assertEquals(0, errCode(toGame("user-visitorlogin")));
        // The second login finds realName set in sdk_last_info and skips the dialog.
        assertFalse(showing(RealNameAuthDialog.class));
    }

    private void doubleTap(View v) {
        long t = SystemClock.uptimeMillis();
        int[][] touches = {{0, MotionEvent.ACTION_DOWN}, {50, MotionEvent.ACTION_UP}, {150, MotionEvent.ACTION_DOWN}, {200, MotionEvent.ACTION_UP}};
        // Two down-up pairs 150 ms apart at the same point, timed from one base, so the view sees
        // a double tap.
        for (int[] e : touches) v.dispatchTouchEvent(MotionEvent.obtain(t, t + e[0], e[1], 10, 10, 0));
    }

    @Test
    public void aDoubleTapOnTheBackgroundCopiesTheUserIdAndIsIgnoredWithoutOne() throws Exception {
        host.startGame();
        host.step("native {\"action\":\"native-show-real-name-auth\",\"extra\":{}}");
        doubleTap(host.view("total"));
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // Before any login there is no user id, so nothing is copied.
        assertFalse(clipboard.hasPrimaryClip());

        host.step("{\"action\":\"user-visitorlogin\",\"extra\":{}}");
        doubleTap(host.view("total"));
        assertEquals(account(host, "app-visitor:" + Utils.getUDID()).get("uniqueId"), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void anAccountVerifiedInAnotherGameLogsInWithANoticeAndIsMarkedHere() throws Exception {
        Map<String, Object> user = newVisitor();
        // The auth dialog is closed unverified; the account record is then marked verified, with a
        // birthday, in a game set that excludes this game.
        ShadowDialog.getLatestDialog().dismiss();
        user.put("realName", true);
        user.put("birthday", "19900307");
        Set<String> games = new HashSet<>();
        games.add("another-game");
        user.put("realNameGames", games);

        host.step("{\"action\":\"user-visitorlogin\",\"extra\":{}}");
        assertEquals(0, errCode(toGame("user-visitorlogin")));
        // The notice is an AlertDialog, and the local record takes realName and birthday from the
        // server.
        assertTrue(showing(AlertDialog.class));
        EnvCombSdkInfo last = Utils.getObjectByKey("sdk_last_info", EnvCombSdkInfo.class);
        assertTrue(last.isRealName());
        assertEquals("19900307", last.getBirthday());
    }

    @Test
    public void anEmptyNameAnInvalidIdAndAnUnderAgePlayerAreRefused() throws Exception {
        Map<String, Object> user = newVisitor();
        host.step("click submit");
        // An empty name is refused with a toast; a loading dialog is also showing and must be gone
        // after 3 s.
        assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        host.settle(3000);
        assertFalse(loading.isShowing());

        // This ID fails validation; the next one differs only in its last character and passes,
        // but is refused as under age.
        submit("张三", "110101201603151230");
        assertEquals("身份证号码无效,请检查是否正确输入", ShadowToast.getTextOfLatestToast());
        host.settle(3000);

        submit("张三", "110101201603151237");
        Dialog antiAddiction = ShadowDialog.getLatestDialog();
        assertTrue(antiAddiction instanceof AntiAddictionDialog);
        // The under-age notice shows a single OK button with the two-button row hidden, and the
        // account stays unverified.
        assertEquals(View.VISIBLE, host.view("okBtn").getVisibility());
        assertEquals(View.GONE, host.view("twoBtnView").getVisibility());
        assertEquals(false, user.get("realName"));
        host.step("click okBtn");
        assertFalse(antiAddiction.isShowing());
    }

    @Test
    public void aServerRefusalAndANetworkFailureAreReportedAndNothingIsMarked() throws Exception {
        newVisitor();
        Dialog dialog = ShadowDialog.getLatestDialog();
        host.server.on("/sdk/user/verification", req -> StubServer.reply(20001, "no", null));
        submit("张三", "110101199003074514");
        assertEquals("实名认证失败,请稍后重试", ShadowToast.getTextOfLatestToast());
        // A refusal answers native-show-real-name-auth with 10049, and the local user stays
        // unverified.
        assertEquals(10049, errCode(toGame("native-show-real-name-auth")));
        assertFalse(Utils.getObjectByKey("sdk_info", CombSdkInfo.class).isRealName());

        host.server.stop();
        host.step("click submit");
        host.settle(500);
        // With the server stopped, the same submit fails with 10050 and the dialog stays open.
        assertEquals(10050, errCode(toGame("native-show-real-name-auth")));
        assertTrue(dialog.isShowing());
    }
}
