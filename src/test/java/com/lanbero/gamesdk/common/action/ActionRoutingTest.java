/*
 * Tests how actions are routed between the game and native modules. A test ActionResponse subclass
 * is registered for "echo" in ActionCenter. Game messages reach its onAction, and replies under
 * the game's tag go back through the bridge. Native messages reach onNativeAction, and their
 * replies under tag 1 never reach the game. The tests also check that each ActionResponse class
 * has only one instance.
 */
package com.lanbero.gamesdk.common.action;

import com.cocos.lib.CocosJavascriptJavaBridge;
import com.lanbero.gamesdk.SDKBridge;
import com.lanbero.gamesdk.common.AppSDK;
import com.lanbero.stub.HostRunner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ActionRoutingTest {
    private final HostRunner host = new HostRunner();

    /** A module that answers "echo" with the extra it got, to the caller. */
    public static class EchoResponse extends ActionResponse {
        /**
         * Static, so it keeps entries across tests; each test that reads it clears it first.
         */
        static final List<String> seen = new ArrayList<>();

        /**
         * Declares SingletonException, which a direct construction throws once an instance of this
         * class exists, as the test below shows.
         */
        public EchoResponse() throws SingletonException {
        }

        @Override
        public void registerAction() {
        }

        @Override
        public void onAction(Action action) {
            seen.add("game " + action.action);
            // Echoes the same action name and extra back under the caller's tag.
            replyAction(action.action, action.getTag(), action.extra);
        }

        @Override
        public void onNativeAction(Action action) {
            seen.add("native " + action.action);
            // Replies with error code 7 and message "no"; the test checks that this reply, under
            // the native tag 1, never reaches the game.
            replyActionError(action.action, action.getTag(), 7, "no");
        }
    }

    @After
    public void stop() {
        if (host.server != null) host.server.stop();
    }

    @Test
    public void gameAndNativeActionsReachTheirResponseAndRepliesGoBackByTag() throws Exception {
        host.startGame();
        EchoResponse.seen.clear();
        ActionCenter.getInstance().addAction("echo", ActionResponse.getInstance(EchoResponse.class));
        // Clears what game-init evaluated so that index 0 is the echo reply.
        CocosJavascriptJavaBridge.evaluated.clear();

        host.step("{\"action\":\"echo\",\"extra\":{\"n\":1}}");
        assertEquals("game echo", EchoResponse.seen.get(0));
        // The reply carries tag 2, the tag this game message was given, and the extra unchanged.
        assertEquals("HSDK.receiveMsgFromSDK({\"action\":\"echo\",\"extra\":{\"n\":1},\"tag\":2});", CocosJavascriptJavaBridge.evaluated.get(0));

        host.step("native {\"action\":\"echo\"}");
        assertEquals("native echo", EchoResponse.seen.get(1));
        // a native caller's reply (tag 1) does not go to the game
        assertEquals(1, CocosJavascriptJavaBridge.evaluated.size());

        // An action nobody registered and a line that is not JSON are both dropped, with no module
        // call and no reply.
        host.step("{\"action\":\"nobody-answers\",\"extra\":{}}");
        host.step("not json");
        assertEquals(2, EchoResponse.seen.size());
        assertEquals(1, CocosJavascriptJavaBridge.evaluated.size());
    }

    @Test
    public void aResponseIsOneInstancePerClass() throws Exception {
        // getInstance returns one shared instance per class, and a direct constructor call after
        // it throws.
        EchoResponse first = ActionResponse.getInstance(EchoResponse.class);
        assertTrue(first == ActionResponse.getInstance(EchoResponse.class));
        try {
            new EchoResponse();
            throw new AssertionError("a second instance was made");
        } catch (ActionResponse.SingletonException expected) {
        }
    }

    @Test
    public void tagZeroReachesTheGameAndTagOneDoesNot() throws Exception {
        host.startGame();
        CocosJavascriptJavaBridge.evaluated.clear();
        Map<String, Object> extra = new HashMap<>();
        extra.put("k", "v");
        // Tag 0 through onActionCallback reaches the game, while tag 1 through SDKBridge.onAction
        // does not, so after the wait exactly one line has been evaluated.
        AppSDK.getInstance().onActionCallback(new Action("both", 0, extra));
        SDKBridge.onAction(new Action("native-only", 1, extra));
        host.settle(100);
        assertEquals(1, CocosJavascriptJavaBridge.evaluated.size());
        assertTrue(CocosJavascriptJavaBridge.evaluated.get(0).contains("\"action\":\"both\""));
    }
}
