/*
 * Drives the game through the host runner and checks two things: the attribution reports the SDK
 * sends to the server, and the calls it makes on AppLog, whose recorded calls are read from
 * AppLog.events. Each test starts the game with startGame. Its beforeInit hook can change the
 * server's store or the SDK config, and that change is in place before game-init triggers
 * activation. The test then steps native actions and reads back the server's request log through
 * requests. The server is stopped after every test.
 */
package com.lanbero.toufang;

import com.bytedance.applog.AppLog;
import com.lanbero.gamesdk.common.AppSDK;
import com.lanbero.gamesdk.common.utils.Utils;
import com.lanbero.stub.HostRunner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AttributionReportTest {
    /**
     * A native applog action with eventType 1 and type app-visitor; stepping it makes the SDK
     * report a register to /toufang/register, as the tests below count.
     */
    private static final String REGISTER = "native {\"action\":\"native-action-applog\",\"extra\":{\"eventType\":1,\"type\":\"app-visitor\"}}";
    private final HostRunner host = new HostRunner();

    @After
    public void stop() {
        host.server.stop();
    }

    /**
     * The game started with the attribution log stand-in's calls cleared; beforeInit runs just
     * before game init.
     */
    public static void startGame(HostRunner host, Runnable beforeInit) throws Exception {
        host.start();
        // Cleared after start, so calls made while the host starts are dropped and each test's
        // expected list begins with the init that follows game-init.
        AppLog.events.clear();
        host.settle(1600);
        host.step("click agreeBtn");
        // Runs after the agreement and before game-init, so store entries such as retry counts or
        // a device's ad source are already set when the activation report goes out.
        beforeInit.run();
        host.step("{\"action\":\"game-init\",\"extra\":{}}");
        // Gives activation and the attribution log's init time to finish before the test steps its
        // own actions.
        host.settle(500);
    }

    /**
     * fen is the amount in fen; the SDK reports it in yuan, so 6800 reaches the server as
     * money=68.
     */
    private static String pay(String orderId, int fen, boolean paid) {
        return "native {\"action\":\"native-action-applog\",\"extra\":{\"eventType\":2,\"type\":\"aliPay\",\"money\":" + fen
                + ",\"orderId\":\"" + orderId + "\",\"state\":" + paid + "}}";
    }

    @SuppressWarnings("unchecked")
    private List<String> requests(String prefix) {
        List<String> out = new ArrayList<>();
        // The server appends every attribution request as "path text". The prefix filters by path,
        // and a trailing space, as in "/toufang/register ", keeps "/toufang/register/callback"
        // out. An absent list gives an empty result.
        for (String r : (List<String>) host.server.store.getOrDefault("requests", new ArrayList<String>())) {
            if (r.startsWith(prefix)) out.add(r);
        }
        return out;
    }

    @Test
    public void activationOfAToutiaoDeviceInitialisesTheAttributionLog() throws Exception {
        startGame(host, () -> { });
        // The server assigns toutiaov2 to a device it has not seen, and with that source the SDK
        // inits the log right after activation.
        assertEquals(Collections.singletonList("/toufang/active gameId=1001"), requests("/toufang/active"));
        assertEquals(Collections.singletonList("init appId=applog-key channel=official"), AppLog.events);
    }

    @Test
    public void aNewUsersRegisterIsLoggedAndCalledBackOnce() throws Exception {
        startGame(host, () -> { });
        host.step(REGISTER);
        // The server grants a callback only for a user's first register, so both reports arrive
        // but only one callback and one register event follow.
        host.step(REGISTER);
        assertEquals(2, requests("/toufang/register ").size());
        assertEquals(1, requests("/toufang/register/callback").size());
        assertEquals(Arrays.asList("init appId=applog-key channel=official", "register method=app-visitor success=true"), AppLog.events);
    }

    @Test
    public void aPaidPurchaseIsLoggedInTheChunksTheServerGives() throws Exception {
        startGame(host, () -> { });
        host.step(pay("o-1", 6800, true));
        host.step(pay("o-2", 600, false));
        // 68 yuan is split into chunks of 30, 30 and 8, due after 0, 1 and 2 seconds, so 2500 ms
        // covers the last one. o-2 is unpaid, so the server asks for no callback and no purchase
        // is logged for it.
        host.settle(2500);
        assertEquals(Arrays.asList("/toufang/pay/chunk orderId=o-1 money=68 state=true",
                "/toufang/pay/chunk orderId=o-2 money=6 state=false"), requests("/toufang/pay/chunk"));
        assertEquals(Arrays.asList("init appId=applog-key channel=official",
                "purchase id=o-1-1 channel=aliPay success=true amount=30",
                "purchase id=o-1-2 channel=aliPay success=true amount=30",
                "purchase id=o-1-3 channel=aliPay success=true amount=8"), AppLog.events);
    }

    @Test
    public void anUnknownAdSourceStartsNoAttributionLogEvent() throws Exception {
        String device = "adFrom:" + Utils.getAndroidId(RuntimeEnvironment.getApplication());
        // Set before activation, so the server answers baidu instead of assigning toutiaov2 to
        // this device.
        startGame(host, () -> host.server.store.put(device, "baidu"));
        assertEquals(Collections.emptyList(), AppLog.events);
        // The log's init only happens after this native action.
        host.step("native {\"action\":\"native-init-toutiaov2\",\"extra\":{}}");
        host.step(REGISTER);
        host.step(pay("o-1", 6800, true));
        // One register and one pay chunk reach the server and no register callback is requested;
        // the logged events show no register or purchase either.
        assertEquals(2, requests("/toufang/register").size() + requests("/toufang/pay").size());
        assertEquals(Collections.singletonList("init appId=applog-key channel=official"), AppLog.events);
    }

    @Test
    public void retryInfoSendsTheReportAgainAfterItsDelay() throws Exception {
        startGame(host, () -> {
            // Each count makes the server answer one report with retry and a delay of 1 second;
            // settle(1500) below covers the resend.
            host.server.store.put("retry:/toufang/active", 1);
            host.server.store.put("retry:/toufang/register", 1);
        });
        host.step(REGISTER);
        host.settle(1500);
        assertEquals(2, requests("/toufang/active").size());
        assertEquals(2, requests("/toufang/register ").size());
        assertEquals(1, requests("/toufang/register/callback").size());
    }

    @Test
    public void withoutAnAppLogKeyTheLogAndTheRewardReportStaySilent() throws Exception {
        // The key is emptied before game-init, so the log is never initialised.
        startGame(host, () -> AppSDK.getInstance().getAppSDKConfig().AppLogKey = "");
        host.step(REGISTER);
        host.step("{\"action\":\"preload_ad\",\"extra\":{\"placementId\":\"reward_home\"}}");
        host.step("{\"action\":\"show_ad\",\"extra\":{\"placementId\":\"reward_home\"}}");
        host.settle(500);
        assertEquals(1, requests("/toufang/active").size());
        assertEquals(1, requests("/toufang/register ").size());
        // Showing the reward_home ad sends no reward report.
        assertEquals(Collections.emptyList(), requests("/toufang/addiction"));
        assertEquals(Collections.emptyList(), AppLog.events);
    }

    @Test
    public void aFailedReportSendsNothingOnAndIsNotRetried() throws Exception {
        AtomicInteger failed = new AtomicInteger();
        startGame(host, () -> {
            for (String path : new String[]{"/toufang/register", "/toufang/pay/chunk"}) {
                // Replaces both handlers with ones that throw; the counter proves each report was
                // tried exactly once.
                host.server.on(path, req -> {
                    failed.incrementAndGet();
                    throw new IllegalStateException("down");
                });
            }
        });
        host.step(REGISTER);
        host.step(pay("o-1", 6800, true));
        host.settle(1500);
        assertEquals(2, failed.get());
        assertEquals(Collections.emptyList(), requests("/toufang/register/callback"));
        assertEquals(Collections.singletonList("init appId=applog-key channel=official"), AppLog.events);
    }
}
