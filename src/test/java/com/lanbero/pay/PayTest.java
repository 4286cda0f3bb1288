/*
 * Tests the pay flow from the game's user-pay action: the PayDialog with its amount and pay types,
 * order creation on the test server, and the errCode the game gets for each outcome.
 * PayTask.answerNext sets the status the next Alipay payment returns, and stop resets it to 6001
 * so one test's answer does not carry into the next. login stores a CombSdkInfo under sdk_info so
 * order requests carry a uniqueId; without it the server refuses. Answers are read by parsing the
 * last string in CocosJavascriptJavaBridge.evaluated.
 */
package com.lanbero.pay;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.cocos.lib.CocosJavascriptJavaBridge;
import com.lanbero.gamesdk.common.action.Action;
import com.lanbero.gamesdk.common.action.ActionCenter;
import com.lanbero.gamesdk.common.action.ActionResponse;
import com.lanbero.gamesdk.common.beans.CombSdkInfo;
import com.lanbero.gamesdk.common.utils.Utils;
import com.lanbero.pay.dialog.PayDialog;
import com.lanbero.stub.HostRunner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PayTest {
    private final HostRunner host = new HostRunner();

    @After
    public void stop() {
        PayTask.answerNext("6001");
        host.server.stop();
    }

    private void login() {
        CombSdkInfo info = new CombSdkInfo();
        info.setUniqueId("u1");
        // The stored uniqueId is what the order request sends, which is why the created order
        // holds u1.
        Utils.setObjectByKey("sdk_info", info);
    }

    /** The game's pay action; the pay dialog it opens. */
    private Dialog pay() throws Exception {
        host.step("{\"action\":\"user-pay\",\"extra\":{\"orderId\":\"G1\",\"money\":\"6\"}}");
        return ShadowDialog.getLatestDialog();
    }

    /** The last line sent to the game, as the action's JSON. */
    private JSONObject toGame() {
        List<String> lines = CocosJavascriptJavaBridge.evaluated;
        String line = lines.get(lines.size() - 1);
        // Takes the text between the first '(' and the last ')', dropping the call wrapper while
        // keeping any parentheses nested inside the JSON.
        return JSON.parseObject(line.substring(line.indexOf('(') + 1, line.lastIndexOf(')')));
    }

    private void assertGameGot(int errCode) {
        JSONObject answer = toGame();
        assertEquals("user-pay", answer.getString("action"));
        assertEquals(errCode, answer.getJSONObject("meta").getIntValue("errCode"));
    }

    @SuppressWarnings("unchecked")
    private Map<String, Map<String, Object>> orders() {
        // The server's order map; empty when no order was created.
        return (Map<String, Map<String, Object>>) host.server.store.getOrDefault("orders", new HashMap<>());
    }

    @Test
    public void payActionOpensTheDialogWithTheAmountAndThePayTypesTheFirstRecommended() throws Exception {
        host.startGame();
        Dialog dialog = pay();
        assertTrue(dialog instanceof PayDialog && dialog.isShowing());
        assertTrue(HostRunner.texts(dialog.getWindow().getDecorView()).contains("6元"));
        ViewGroup items = (ViewGroup) host.view("item_contain");
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < items.getChildCount(); i++) {
            shown.add(((TextView) items.getChildAt(i).findViewById(R.id.item_text)).getText().toString());
            // Only the first pay item shows its recommended mark.
            assertEquals(i == 0 ? View.VISIBLE : View.GONE, items.getChildAt(i).findViewById(R.id.item_recommand).getVisibility());
        }
        assertEquals(List.of("支付宝支付", "微信支付"), shown);
    }

    @Test
    public void alipayCreatesTheOrderAndTheGameGetsTheUnpaidResult() throws Exception {
        host.startGame();
        login();
        Dialog dialog = pay();
        host.step("click payBtn");
        assertEquals(1, orders().size());
        Map<String, Object> order = orders().values().iterator().next();
        assertEquals("G1", order.get("gameOrderId"));
        assertEquals("aliPay", order.get("platType"));
        assertEquals("u1", order.get("uniqueId"));
        // Without an answerNext call the payment ends unpaid, and the game gets 10074.
        assertGameGot(10074);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aPaidAnswerReachesTheGameAsSuccess() throws Exception {
        host.startGame();
        login();
        // Status 9000 is the one that leads to errCode 0.
        PayTask.answerNext("9000");
        Dialog dialog = pay();
        host.step("click payBtn");
        assertGameGot(0);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void wechatPayWithoutWeChatIsRefusedWithAToast() throws Exception {
        host.startGame();
        login();
        pay();
        // Selects the second pay item, whose payment needs an app that is not installed here.
        host.step("click item#2");
        int sent = CocosJavascriptJavaBridge.evaluated.size();
        host.step("click payBtn");
        assertEquals("您的手机未安装微信,请安装微信或换用其他支付方式!", ShadowToast.getTextOfLatestToast());
        assertTrue(orders().isEmpty());
        // No order is created and no new answer goes to the game; the refusal stays inside the
        // dialog.
        assertEquals(sent, CocosJavascriptJavaBridge.evaluated.size());
    }

    @Test
    public void closingTheDialogAnswersTheGameWithCancel() throws Exception {
        host.startGame();
        Dialog dialog = pay();
        host.step("click closeImg");
        assertFalse(dialog.isShowing());
        assertGameGot(10017);
        // The errMsg is the same text the code book gives for 10017.
        assertEquals("用户取消支付", toGame().getJSONObject("meta").getString("errMsg"));
    }

    @Test
    public void anOrderWithoutALoggedInUserIsRefusedByTheServerAndTheDialogStays() throws Exception {
        host.startGame();
        Dialog dialog = pay();
        host.step("click payBtn");
        assertGameGot(10018);
        assertTrue(orders().isEmpty());
        // The refusal answers 10018 but leaves the dialog open and payBtn enabled.
        assertTrue(dialog.isShowing());
        assertTrue(host.view("payBtn").isEnabled());
    }

    /** Each status group of Alipay's answer, and an empty order string, reach the game with their codes. */
    @Test
    public void alipayAnswersReachTheGameWithTheirCodes() throws Exception {
        host.startGame();
        // Each row holds the Alipay status, the expected errCode and the expected errMsg. A null
        // status sends no orderInfo at all, which must give 10073.
        String[][] cases = {{"6002", "10075", "网络连接出错"}, {"4000", "10076", "支付宝订单支付失败"}, {"5000", "10077", "重复请求"},
                {"8000", "10078", "支付结果未知,请查询订单状态"}, {"7001", "10079", "支付宝支付失败| 支付宝错误代码7001"}, {null, "10073", "支付宝订单信息为空"}};
        for (String[] c : cases) {
            Map<String, Object> extra = new HashMap<>();
            extra.put("orderId", "P1");
            extra.put("money", 600);
            if (c[0] != null) {
                extra.put("orderInfo", "out_trade_no=P1");
                PayTask.answerNext(c[0]);
            }
            int sent = CocosJavascriptJavaBridge.evaluated.size();
            ActionCenter.getInstance().dispatchActionToNativeResponses(new Action("native-alipay-req", 2, extra));
            host.settle(100);
            // Each case must add exactly one evaluated string: one request, one answer.
            assertEquals(sent + 1, CocosJavascriptJavaBridge.evaluated.size());
            assertGameGot(Integer.parseInt(c[1]));
            assertEquals(c[2], toGame().getJSONObject("meta").getString("errMsg"));
        }
    }

    /**
     * ActionResponse subclass that keeps every native action it is handed, so a test can inspect
     * replies sent to native handlers.
     */
    public static class Recorder extends ActionResponse {
        final List<Action> got = new ArrayList<>();

        public Recorder() throws SingletonException {
        }

        @Override
        public void registerAction() {
        }

        @Override
        public void onAction(Action action) {
        }

        @Override
        public void onNativeAction(Action action) {
            got.add(action);
        }
    }

    @Test
    public void alipaySupportIsAnsweredWithSuccessUnderTheRequestsTag() throws Exception {
        host.startGame();
        // The Recorder comes from ActionResponse.getInstance and may hold actions from an earlier
        // use, hence the clear.
        Recorder recorder = ActionResponse.getInstance(Recorder.class);
        recorder.got.clear();
        ActionCenter.getInstance().addAction("native-alipay-support-reply", recorder);
        host.step("native {\"action\":\"native-alipay-support-req\",\"extra\":{}}");
        assertEquals(1, recorder.got.size());
        assertEquals(0, recorder.got.get(0).meta.errCode);
        // The reply carries tag 1, the tag the request went out under, together with errCode 0.
        assertEquals(1, recorder.got.get(0).getTag());
    }
}
