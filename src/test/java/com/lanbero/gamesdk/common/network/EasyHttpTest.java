/*
 * Sends EasyHttp requests and UploadManager uploads to the HostRunner's local server, then checks
 * what arrived there and what the listener got. Before each test the game is started, and /echo
 * records each request and answers code 0, message ok, data done. The listener appends either the
 * parsed result or the exception to results, so tests read both lists in arrival order. Requests
 * finish asynchronously, so every test calls host.settle before reading.
 */
package com.lanbero.gamesdk.common.network;

import com.alipay.security.UploadManager;
import com.lanbero.gamesdk.common.AppSDK;
import com.lanbero.gamesdk.common.beans.HttpData;
import com.lanbero.gamesdk.common.network.annotation.HttpHeader;
import com.lanbero.gamesdk.common.network.annotation.HttpIgnore;
import com.lanbero.gamesdk.common.network.annotation.HttpRename;
import com.lanbero.gamesdk.common.network.config.IRequestApi;
import com.lanbero.gamesdk.common.network.config.IRequestServer;
import com.lanbero.gamesdk.common.network.lifecycle.ActivityLifecycle;
import com.lanbero.gamesdk.common.network.listener.OnHttpListener;
import com.lanbero.stub.HostRunner;
import com.lanbero.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class EasyHttpTest {
    private final HostRunner host = new HostRunner();
    /**
     * Every request the /echo handler saw, in order; its size shows whether a call reached the
     * server.
     */
    private final List<StubServer.Req> requests = new ArrayList<>();
    /**
     * Successes and failures share one list: the index tells which call came back, and instanceof
     * tells how it ended.
     */
    private final List<Object> results = new ArrayList<>();

    /**
     * Each field exercises one rule: plain fields and the params map become form fields,
     * HttpRename changes the key, HttpIgnore drops the field, and HttpHeader sends it as a header
     * instead.
     */
    static class EchoApi implements IRequestApi {
        private final String name = "n";
        @HttpRename("renamed")
        private final int count = 3;
        @HttpIgnore
        private final String secret = "s";
        @HttpHeader
        private final String token = "t";
        /**
         * Its entry must arrive as its own field, fromMap=m.
         */
        private final Map<String, Object> params = new HashMap<>();

        EchoApi() {
            params.put("fromMap", "m");
        }

        @Override
        public String getApi() {
            return "/echo";
        }
    }

    private final OnHttpListener<HttpData<String>> listener = new OnHttpListener<HttpData<String>>() {
        @Override
        public void onSucceed(HttpData<String> result) {
            results.add(result);
        }

        @Override
        public void onFail(Exception e) {
            results.add(e);
        }
    };

    @Before
    public void start() throws Exception {
        host.startGame();
        host.server.on("/echo", req -> {
            requests.add(req);
            return StubServer.reply(0, "ok", "done");
        });
    }

    @After
    public void stop() {
        host.server.stop();
    }

    @Test
    public void fieldsBecomeFormFieldsHeadersAndTheReplyIsReadIntoTheListenersType() throws Exception {
        EasyHttp.post(AppSDK.getInstance().getActivityLifecycle()).api(new EchoApi()).request(listener);
        // Waits for the asynchronous request and its callback; without it requests would still be
        // empty.
        host.settle(300);
        StubServer.Req req = requests.get(0);
        assertEquals("n", req.fields.get("name"));
        assertEquals("3", req.fields.get("renamed"));
        assertEquals("m", req.fields.get("fromMap"));
        // Both the ignored field and the renamed field's original name must be absent.
        assertFalse(req.fields.containsKey("secret") || req.fields.containsKey("count"));
        assertEquals("t", req.headers.get("token"));
        assertTrue(req.headers.get("user-agent") != null);
        // The reply's data reached the listener as the HttpData type given by the listener's
        // generic parameter.
        assertEquals("done", ((HttpData<?>) results.get(0)).getData());
    }

    @Test
    public void withAJsonBodyTheFieldsGoInTheQuery() throws Exception {
        Map<String, Object> body = new HashMap<>();
        body.put("a", 1);
        EasyHttp.post(AppSDK.getInstance().getActivityLifecycle()).api(new EchoApi()).json(body).request(listener);
        host.settle(300);
        StubServer.Req req = requests.get(0);
        // json(...) makes the body the serialized map, {"a":1}, yet the object's own fields must
        // still reach the server.
        assertEquals("{\"a\":1}", req.bodyText());
        assertEquals("n", req.fields.get("name"));
    }

    @Test
    public void aFailureReachesTheListenerAndADestroyedActivityDropsTheResult() throws Exception {
        // NowhereApi points at port 1 on the loopback address, where the connection is expected to
        // fail.
        IRequestApi nowhere = new NowhereApi();
        EasyHttp.post(AppSDK.getInstance().getActivityLifecycle()).api(nowhere).request(listener);
        host.settle(500);
        assertTrue(results.get(0) instanceof Exception);
        // an HTTP error status is a failure too
        EasyHttp.post(AppSDK.getInstance().getActivityLifecycle()).api(() -> "/no-such-path").request(listener);
        host.settle(300);
        assertTrue(results.get(1) instanceof java.io.IOException);
        // Removed so the final check can expect exactly one result: the failure from the first
        // call.
        results.remove(1);

        // After the first activity is paused, stopped and destroyed, the request is still sent
        // (requests becomes one), but its result is dropped, so results stays at the single
        // failure.
        host.activities.get(0).pause().stop().destroy();
        EasyHttp.post(new ActivityLifecycle(host.front())).api(new EchoApi()).request(listener);
        host.settle(300);
        assertEquals(1, requests.size());
        assertEquals(1, results.size());
    }

    /**
     * Implementing IRequestServer lets an API supply its own host instead of the default one.
     */
    static class NowhereApi implements IRequestApi, IRequestServer {
        @Override
        public String getHost() {
            return "http://127.0.0.1:1";
        }

        @Override
        public String getApi() {
            return "/x";
        }
    }

    @Test
    public void uploadSendsTheFileAsThePartFile() throws Exception {
        File file = File.createTempFile("upload", ".txt");
        Files.write(file.toPath(), "hello".getBytes());
        // The query parameter k=1 must reach the server alongside the multipart body.
        UploadManager.upload(host.server.url() + "/echo?k=1", file.getPath(), listener);
        host.settle(300);
        StubServer.Req req = requests.get(0);
        assertEquals("1", req.fields.get("k"));
        assertTrue(req.headers.get("content-type").startsWith("multipart/form-data"));
        String body = req.bodyText();
        assertTrue(body, body.contains("name=\"file\"; filename=\"" + file.getName() + "\"") && body.contains("hello"));
        // The upload adds no form field named host.
        assertNull(req.fields.get("host"));

        // a blank URL, a missing file or a relative URL sends nothing
        UploadManager.upload("", file.getPath(), listener);
        UploadManager.upload(host.server.url() + "/echo", file.getPath() + ".missing", listener);
        UploadManager.upload("/echo", file.getPath(), listener);
        host.settle(300);
        assertEquals(1, requests.size());
    }
}
