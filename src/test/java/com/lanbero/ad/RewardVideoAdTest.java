/*
 * Drives the game host through reward-video actions and checks what reaches the game and the
 * server. HostRunner feeds JSON actions as the game would send them. answers() reads the lines the
 * bridge evaluated back into the game as action/callbackName pairs, and requests() reads the paths
 * the stub server recorded. The tests cover preloading per placement, a show followed by a second
 * show, and the attribution reports that a reward triggers.
 */
package com.lanbero.ad;

import com.cocos.lib.CocosJavascriptJavaBridge;
import com.lanbero.stub.HostRunner;
import com.lanbero.toufang.AttributionReportTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class RewardVideoAdTest {
    private final HostRunner host = new HostRunner();

    @After
    public void stop() {
        // The host's stub server is stopped after every test, whether it passed or failed.
        host.server.stop();
    }

    /** "action/callbackName" of each line sent to the game since game init. */
    private static List<String> answers() {
        List<String> out = new ArrayList<>();
        // The pattern needs "action" before "callbackName" on the same line; lines without both
        // are skipped.
        Pattern p = Pattern.compile("\"action\":\"([^\"]+)\".*\"callbackName\":\"([^\"]+)\"");
        for (String line : CocosJavascriptJavaBridge.evaluated) {
            Matcher m = p.matcher(line);
            if (m.find()) out.add(m.group(1) + "/" + m.group(2));
        }
        return out;
    }

    @SuppressWarnings("unchecked")
    private List<String> requests() {
        // If the server has recorded no "requests" entry yet, an empty list is returned.
        return (List<String>) host.server.store.getOrDefault("requests", new ArrayList<String>());
    }

    @Test
    public void preloadLoadsAConfiguredRewardVideoAndFailsAnyOtherPlacement() throws Exception {
        host.startGame();
        // Only reward_home loads. An unknown id, a banner id and a missing placementId each fail,
        // with one callback per step in order.
        host.step("{\"action\":\"preload_ad\",\"extra\":{\"placementId\":\"reward_home\"}}");
        host.step("{\"action\":\"preload_ad\",\"extra\":{\"placementId\":\"unknown\"}}");
        host.step("{\"action\":\"preload_ad\",\"extra\":{\"placementId\":\"banner_home\"}}");
        host.step("{\"action\":\"preload_ad\",\"extra\":{}}");
        assertEquals(Arrays.asList("preload_ad/onAdLoaded", "preload_ad/onAdFailed", "preload_ad/onAdFailed",
                "preload_ad/onAdFailed"), answers());
    }

    @Test
    public void showPlaysTheRewardToTheGameAndASecondShowFailsAndPreloads() throws Exception {
        host.startGame();
        host.step("{\"action\":\"preload_ad\",\"extra\":{\"placementId\":\"reward_home\"}}");
        host.step("{\"action\":\"show_ad\",\"extra\":{\"placementId\":\"reward_home\"}}");
        // settle(1000) lets the first video play through to its close. The second show then fails,
        // and a new preload follows that loads again.
        host.settle(1000);
        host.step("{\"action\":\"show_ad\",\"extra\":{\"placementId\":\"reward_home\"}}");
        assertEquals(Arrays.asList("preload_ad/onAdLoaded", "show_ad/onRewardedVideoAdPlayStart", "show_ad/onReward",
                "show_ad/onRewardedVideoAdPlayEnd", "show_ad/onRewardedVideoAdClosed",
                "show_ad/onRewardedVideoAdPlayFailed", "preload_ad/onAdLoaded"), answers());
    }

    @Test
    public void aRewardGoesToTheImportReportWhichCallsBackOnlyWhenDue() throws Exception {
        // Starts the game with the attribution setup; each of the two rounds preloads, shows and
        // waits 500 ms.
        AttributionReportTest.startGame(host, () -> { });
        for (int i = 0; i < 2; i++) {
            host.step("{\"action\":\"preload_ad\",\"extra\":{\"placementId\":\"reward_daily\"}}");
            host.step("{\"action\":\"show_ad\",\"extra\":{\"placementId\":\"reward_daily\"}}");
            host.settle(500);
        }
        List<String> reports = new ArrayList<>();
        // Keeps only addiction requests; the prefix also matches the callback path.
        for (String r : requests()) {
            if (r.startsWith("/toufang/addiction")) reports.add(r);
        }
        // Two rewards give three entries: both report with ecpm 900.00, and only the first is
        // followed by a callback request.
        assertEquals(Arrays.asList("/toufang/addiction adUnitId=reward_daily ecpm=900.00",
                "/toufang/addiction/callback adUnitId=reward_daily",
                "/toufang/addiction adUnitId=reward_daily ecpm=900.00"), reports);
    }
}
