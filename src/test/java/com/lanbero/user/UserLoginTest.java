/*
 * Drives the login flows of the SDK's user module through the host runner and checks three sides
 * of each. What the game receives is read back from the lines evaluated on the Cocos bridge by
 * toGame and errCode. What the SDK caches is read through cachedId and Utils, and what the server
 * holds through account. Tests start the game and step game or native actions; they replace server
 * handlers or stop the server to force failures, and use nativeReply for the replies a channel's
 * native module would give. UserLogin.loginAction is checked as the record of the action that last
 * logged in.
 */
package com.lanbero.user;

import android.app.Dialog;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cocos.lib.CocosJavascriptJavaBridge;
import com.lanbero.gamesdk.common.AppSDK;
import com.lanbero.gamesdk.common.action.Action;
import com.lanbero.gamesdk.common.action.ActionCenter;
import com.lanbero.gamesdk.common.beans.UserInfo;
import com.lanbero.gamesdk.common.utils.Utils;
import com.lanbero.stub.HostRunner;
import com.lanbero.stub.StubServer;
import com.lanbero.user.dialog.LoginDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UserLoginTest {
    private final HostRunner host = new HostRunner();

    @After
    public void stop() {
        host.server.stop();
    }

    /** The newest line sent to the game for that action, or null. */
    public static JSONObject toGame(String action) {
        // Scans newest first so the latest answer for an action wins. Each line must wrap one JSON
        // object in parentheses, since substring takes the text between the first '(' and the last
        // ')'.
        List<String> lines = CocosJavascriptJavaBridge.evaluated;
        for (int i = lines.size() - 1; i >= 0; i--) {
            String l = lines.get(i);
            JSONObject o = JSON.parseObject(l.substring(l.indexOf('(') + 1, l.lastIndexOf(')')));
            if (action.equals(o.getString("action"))) return o;
        }
        return null;
    }

    public static int errCode(JSONObject line) {
        // fastjson's getIntValue gives 0 when meta has no errCode, so a success without a code
        // reads as 0.
        return line.getJSONObject("meta").getIntValue("errCode");
    }

    static String cachedId() {
        // null when no user record is cached, as before any login or after logout.
        UserInfo user = Utils.getObjectByKey("userinfo", UserInfo.class);
        return user == null ? null : user.getUniqueId();
    }

    @SuppressWarnings("unchecked")
    public static Map<String, Object> account(HostRunner host, String key) {
        // The server maps "accounts" from a "type:credential" key to a user id, and "users" from
        // id to the user record. The result is null for a key that never logged in; both maps must
        // already be in the store.
        String id = ((Map<String, String>) host.server.store.get("accounts")).get(key);
        return id == null ? null : ((Map<String, Map<String, Object>>) host.server.store.get("users")).get(id);
    }

    /** A native module's reply to a request of the game (it keeps the request's tag). */
    static void nativeReply(String name, Map<String, Object> extra, Action.ActionMeta meta) {
        // meta is set as given: null for a successful reply, or an ActionMeta with errCode and
        // message for a refusal.
        Action reply = new Action(name, 2, extra);
        reply.meta = meta;
        ActionCenter.getInstance().dispatchActionToNativeResponses(reply);
    }

    private void staleToken() {
        // Ages the visitor account's server timestamp to 1. After that, token login is refused
        // with 10100 and a cached user no longer skips the login dialog, as the tests below check.
        account(host, "app-visitor:" + Utils.getUDID()).put("timestamp", 1L);
    }

    @Test
    public void visitorLoginKeepsTheServersUserAndTokenLoginUsesIt() throws Exception {
        host.startGame();
        host.step("{\"action\":\"user-tokenlogin\",\"extra\":{}}");
        // With no cached user, token login answers 10018.
        assertEquals(10018, errCode(toGame("user-tokenlogin")));

        host.step("{\"action\":\"user-visitorlogin\",\"extra\":{}}");
        Map<String, Object> user = account(host, "app-visitor:" + Utils.getUDID());
        // The cached record copies the server's uniqueId and timestamp.
        assertEquals(user.get("uniqueId"), cachedId());
        assertEquals(user.get("timestamp"), Utils.getObjectByKey("userinfo", UserInfo.class).getTimestamp());
        assertEquals(cachedId(), toGame("sdk-get-userId").getJSONObject("extra").getString("userId"));
        assertEquals("user-visitorlogin", UserLogin.loginAction.action);

        // Cleared so the next assertion can only see a sdk-get-userId sent by the token login
        // below.
        CocosJavascriptJavaBridge.evaluated.clear();
        // A record kept without its last-login info logs in too.
        Utils.removeObjectByKey("sdk_last_info");
        host.step("{\"action\":\"user-tokenlogin\",\"extra\":{}}");
        assertNotNull(toGame("sdk-get-userId"));
        assertEquals(cachedId(), UserLogin.loginAction.extra.get("uniqueId"));
        // The server keeps one login report per successful login: the visitor login and this token
        // login.
        assertEquals(2, ((List<?>) host.server.store.get("loginReports")).size());
    }

    @Test
    public void tokenLoginIsRefusedForAStaleTokenAServerErrorAndNoNetwork() throws Exception {
        host.startGame();
        host.step("{\"action\":\"user-visitorlogin\",\"extra\":{}}");
        staleToken();
        host.step("{\"action\":\"user-tokenlogin\",\"extra\":{}}");
        assertEquals(10100, errCode(toGame("user-tokenlogin")));

        // A 500 reply from the check reaches the game as 10016.
        host.server.on("/sdk/user/checkLogin", req -> StubServer.reply(500, "busy", true));
        host.step("{\"action\":\"user-tokenlogin\",\"extra\":{}}");
        assertEquals(10016, errCode(toGame("user-tokenlogin")));

        // Cleared so the 10016 found below comes from the unreachable server and not from the
        // previous step. settle gives the failed request time to answer.
        CocosJavascriptJavaBridge.evaluated.clear();
        host.server.stop();
        host.step("{\"action\":\"user-tokenlogin\",\"extra\":{}}");
        host.settle(500);
        assertEquals(10016, errCode(toGame("user-tokenlogin")));
    }

    @Test
    public void userInfoNeedsALoginAndLogoutForgetsItBeforeAnsweringASecondLater() throws Exception {
        host.startGame();
        host.step("{\"action\":\"user-getuserinfo\",\"extra\":{}}");
        assertEquals(10048, errCode(toGame("user-getuserinfo")));
        host.step("{\"action\":\"user-visitorlogin\",\"extra\":{}}");
        host.step("{\"action\":\"user-getuserinfo\",\"extra\":{}}");
        assertEquals(cachedId(), toGame("user-getuserinfo").getJSONObject("extra").getString("uniqueId"));

        host.step("{\"action\":\"user-logout\",\"extra\":{}}");
        assertNull(cachedId());
        assertNull(Utils.getObjectByKey("sdk_last_info", Object.class));
        // Logout forgets the user and last-login info at once but answers the game only later,
        // hence nothing yet and errCode 0 after 800 ms.
        assertNull(toGame("user-logout"));
        host.settle(800);
        assertEquals(0, errCode(toGame("user-logout")));
    }

    @Test
    public void loginDialogLogsInFromItsVisitorButtonAndIsSkippedForAValidCachedUser() throws Exception {
        host.startGame();
        host.step("{\"action\":\"user_login_show_dialog\",\"extra\":{}}");
        LoginDialog dialog = (LoginDialog) ShadowDialog.getLatestDialog();
        assertNotNull(host.view("mobileBtn"));
        host.step("click visitorBtn");
        assertFalse(dialog.isShowing());
        assertNotNull(cachedId());
        assertNotNull(toGame("sdk-get-userId"));

        host.step("{\"action\":\"user_login_show_dialog\",\"extra\":{}}");
        assertEquals("user_login_show_dialog", UserLogin.loginAction.action);
        // The latest dialog may still be the one closed above, so the check is that no LoginDialog
        // is showing.
        assertFalse(ShadowDialog.getLatestDialog() instanceof LoginDialog && ShadowDialog.getLatestDialog().isShowing());

        // With a stale token the cached user no longer counts as valid and the dialog shows again.
        staleToken();
        host.step("{\"action\":\"user_login_show_dialog\",\"extra\":{}}");
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoginDialog && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void loginDialogPhoneFormRefusesAWrongCodeAndLogsInWithTheSentOne() throws Exception {
        host.startGame();
        host.step("{\"action\":\"user_login_show_dialog\",\"extra\":{}}");
        Dialog dialog = ShadowDialog.getLatestDialog();
        host.step("click mobileBtn");
        assertEquals(View.VISIBLE, host.view("phoneView").getVisibility());
        host.step("type inputPhone 13800138000");
        host.step("click getCodeBtn");
        assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast());
        @SuppressWarnings("unchecked")
        String code = ((Map<String, String>) host.server.store.get("smsCodes")).get("13800138000");

        // Picks whichever of 000000 and 111111 differs from the code the server stored, so the
        // entered code is always wrong.
        host.step("type inputCode " + (code.equals("000000") ? "111111" : "000000"));
        host.step("click loginBtn");
        assertEquals("验证码错误,请重新获取", ShadowToast.getTextOfLatestToast());
        // The refusal reaches the game as 10108, and no user is cached.
        assertEquals(10108, errCode(toGame("user_login_show_dialog")));
        assertNull(cachedId());

        host.step("type inputCode " + code);
        host.step("click loginBtn");
        assertEquals(account(host, "app-mobile:13800138000").get("uniqueId"), cachedId());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void loginDialogIsRefusedWhileGameInitHasNotFilledTheCodeBook() throws Exception {
        // Starts and accepts the agreement but never sends game-init.
        host.start();
        host.settle(1600);
        host.step("click agreeBtn");
        host.step("{\"action\":\"user_login_show_dialog\",\"extra\":{}}");
        assertEquals("游戏初始化失败,请检测网络", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog() instanceof LoginDialog);
    }

    @Test
    public void mobileDialogShowOpensThePhoneForm() throws Exception {
        host.startGame();
        // isHiddenClose true hides closeBtn, and the form opens straight on the phone view with
        // loginList hidden.
        host.step("{\"action\":\"user-mobile-login-dialog-show\",\"extra\":{\"isHiddenClose\":true}}");
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoginDialog);
        assertEquals(View.VISIBLE, host.view("phoneView").getVisibility());
        assertEquals(View.GONE, host.view("loginList").getVisibility());
        assertEquals(View.GONE, host.view("closeBtn").getVisibility());
    }

    @Test
    public void sendVerifyCodeAnswersTheServersResult() throws Exception {
        host.startGame();
        host.step("{\"action\":\"send_verify_code\",\"extra\":{\"mobile\":\"13900139000\"}}");
        assertEquals(0, errCode(toGame("send_verify_code")));
        assertNotNull(((Map<?, ?>) host.server.store.get("smsCodes")).get("13900139000"));
        // A three-digit number is answered with 10019.
        host.step("{\"action\":\"send_verify_code\",\"extra\":{\"mobile\":\"139\"}}");
        assertEquals(10019, errCode(toGame("send_verify_code")));
    }

    @Test
    public void oldUdidLoginIsAVisitorLoginOfThatDeviceAndForgetsTheUdid() throws Exception {
        host.startGame();
        host.step("{\"action\":\"user-visitorlogin\",\"extra\":{}}");
        host.step("{\"action\":\"old_sdk_udid_login\",\"extra\":{\"udid\":\"old-device\"}}");
        assertEquals(account(host, "app-visitor:old-device").get("uniqueId"), cachedId());
        // After this login, getUDID returns an empty value.
        assertEquals("", Utils.getUDID());
    }

    @Test
    public void codeLoginsLogInWithAWeChatLoginAndAnswerRefusalsAndNetworkFailures() throws Exception {
        host.startGame();
        host.step("{\"action\":\"user-codelogin\",\"extra\":{\"code\":\"wx-1\"}}");
        // A WeChat code logs in to the app-we account for that code through either action.
        assertEquals(account(host, "app-we:wx-1").get("uniqueId"), cachedId());
        assertEquals("user-codelogin", UserLogin.loginAction.action);
        host.step("{\"action\":\"user-mobile-login\",\"extra\":{\"code\":\"wx-2\"}}");
        assertEquals(account(host, "app-we:wx-2").get("uniqueId"), cachedId());
        // The server's own error code reaches the game unchanged as errCode.
        host.server.on("/sdk/user/login", req -> StubServer.reply(20002, "code used", null));
        host.step("{\"action\":\"user-mobile-login\",\"extra\":{\"code\":\"wx-2\"}}");
        assertEquals(20002, errCode(toGame("user-mobile-login")));
        host.server.stop();
        host.step("{\"action\":\"user-mobile-login\",\"extra\":{\"code\":\"wx-3\"}}");
        host.settle(500);
        assertEquals(10016, errCode(toGame("user-mobile-login")));
    }

    @Test
    public void channelRequestsGoToNativeAndTheirRepliesLogIn() throws Exception {
        host.startGame();
        host.step("native {\"action\":\"native-set-login-dialog-show\",\"extra\":{\"dialogShow\":true}}");
        host.step("{\"action\":\"wx-getcode\",\"extra\":{}}");
        // The request for a WeChat code clears the dialog-shown flag set by the native action
        // above.
        assertFalse(UserLogin.isLoginDialogShow);
        Map<String, Object> extra = new HashMap<>();
        extra.put("code", "wx-9");
        nativeReply("native-reply-wx-getcode", extra, null);
        host.settle(300);
        assertEquals(account(host, "app-we:wx-9").get("uniqueId"), cachedId());
        assertEquals("wx-getcode", UserLogin.loginAction.action);

        // extra still holds code wx-9. With noLogin set, the reply syncs that account's nickName
        // to the game as userName.
        extra.put("noLogin", "1");
        nativeReply("native-reply-wx-getcode", extra, null);
        host.settle(300);
        assertEquals(account(host, "app-we:wx-9").get("nickName"), toGame("sdk-sync-wx-userinfo").getJSONObject("extra").getString("userName"));

        Map<String, Object> oneKey = new HashMap<>();
        oneKey.put("token", "one-key-1");
        oneKey.put("tp", "app-one-key-mobile");
        // tp is the account type: this reply logs in to app-one-key-mobile:one-key-1.
        nativeReply("native-reply-start-onekey-auth", oneKey, null);
        host.settle(300);
        assertEquals(account(host, "app-one-key-mobile:one-key-1").get("uniqueId"), cachedId());

        // The refusal reaches the game under the request's name (vivo-getcode for
        // native-reply-vivo-getcode), with the meta's errCode.
        nativeReply("native-reply-vivo-getcode", null, new Action.ActionMeta(7, "vivo refused"));
        host.settle(100);
        assertEquals(7, errCode(toGame("vivo-getcode")));
        // While the dialog flag is set, the refusal's message is shown as a toast.
        UserLogin.isLoginDialogShow = true;
        nativeReply("native-reply-oppo-getcode", null, new Action.ActionMeta(8, "oppo refused"));
        host.settle(100);
        assertEquals("oppo refused", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aTapTapUserIsCheckedAgainWhenTheNativeTryReplies() throws Exception {
        host.startGame();
        Map<String, Object> extra = new HashMap<>();
        extra.put("code", "tap-1");
        nativeReply("native-reply-action-tap-login-code", extra, null);
        host.settle(300);
        // Cleared after the TapTap login, so the show-dialog step alone is seen to send no userId;
        // the id only reaches the game once the native try replies.
        CocosJavascriptJavaBridge.evaluated.clear();
        host.step("{\"action\":\"user_login_show_dialog\",\"extra\":{}}");
        assertNull(toGame("sdk-get-userId"));
        host.step("native {\"action\":\"sdk-get-tap-info-try-reply\",\"extra\":{}}");
        assertEquals(account(host, "app-taptap:tap-1").get("uniqueId"), toGame("sdk-get-userId").getJSONObject("extra").getString("userId"));
        assertEquals("user_login_show_dialog", UserLogin.loginAction.action);
    }

    @Test
    public void cancelRealNameForgetsTheUserAndBringsTheLoginDialogBack() throws Exception {
        host.startGame();
        host.step("{\"action\":\"user_login_show_dialog\",\"extra\":{}}");
        host.step("click visitorBtn");
        // Closing after the visitor login drops the cached user, and the login dialog shows again.
        host.step("click closeBtn");
        assertNull(cachedId());
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoginDialog && ShadowDialog.getLatestDialog().isShowing());
    }
}
