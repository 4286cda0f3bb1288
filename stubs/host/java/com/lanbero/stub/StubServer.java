/*
 * Stand-in for the studio's platform and attribution servers: one small HTTP server on a free
 * local port that keeps users, tokens, orders and real-name records in memory and computes each
 * answer from the request. The start and the tests point the SDK at it with -Dsdk.server.
 */
package com.lanbero.stub;

import com.alibaba.fastjson.JSON;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StubServer {
    /** One endpoint: the answer's JSON for a request. */
    public interface Endpoint {
        Object handle(Req req) throws Exception;
    }

    /** A request as the endpoints see it: query and form fields, the raw body, the headers. */
    public static class Req {
        public final Map<String, String> fields = new LinkedHashMap<>();
        public final Map<String, String> headers = new LinkedHashMap<>();
        public byte[] body = new byte[0];
        /** The exchange, for an endpoint that sends its own answer and then returns it. */
        public HttpExchange exchange;

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }

        public Map<String, Object> json() {
            return JSON.parseObject(bodyText());
        }
    }

    /** A free port at first, then the same one for each new start in this JVM, as a real host keeps its address. */
    private static int port = 0;
    private final HttpServer server;
    private final Map<String, Endpoint> endpoints = new ConcurrentHashMap<>();
    /** The in-memory state shared by the endpoints. */
    public final Map<String, Object> store = new ConcurrentHashMap<>();

    public StubServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        port = server.getAddress().getPort();
        server.createContext("/", this::serve);
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        PlatformEndpoints.register(this);
        PayEndpoints.register(this);
        AdEndpoints.register(this);
        AttributionEndpoints.register(this);
        FileEndpoints.register(this);
        UserEndpoints.register(this);
        RealNameEndpoints.register(this);
        server.start();
    }

    public void on(String path, Endpoint endpoint) {
        endpoints.put(path, endpoint);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The platform server's usual answer: meta with errCode and message, and data. */
    public static Map<String, Object> reply(int errCode, String message, Object data) {
        Map<String, Object> meta = new LinkedHashMap<>();
        meta.put("errCode", errCode);
        meta.put("message", message);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("meta", meta);
        out.put("data", data);
        return out;
    }

    private void serve(HttpExchange exchange) throws IOException {
        Req req = new Req();
        req.exchange = exchange;
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            in.transferTo(buf);
            req.body = buf.toByteArray();
        }
        // Only the first value of each header is kept, under a lower-cased name, though HTTP lets
        // a header repeat.
        exchange.getRequestHeaders().forEach((k, v) -> req.headers.put(k.toLowerCase(), v.get(0)));
        parseFields(exchange.getRequestURI().getRawQuery(), req.fields);
        String type = req.headers.getOrDefault("content-type", "");
        if (type.startsWith("application/x-www-form-urlencoded")) {
            parseFields(req.bodyText(), req.fields);
        }
        String text = req.bodyText();
        System.out.println("[server] " + exchange.getRequestURI().getPath() + " " + req.fields
                + (text.isEmpty() || !type.startsWith("application/json") && !type.startsWith("text/") ? "" : " " + text.substring(0, Math.min(200, text.length()))));
        Endpoint endpoint = endpoints.get(exchange.getRequestURI().getPath());
        int status = 200;
        byte[] out;
        try {
            Object answer = endpoint == null ? null : endpoint.handle(req);
            if (answer == exchange) return;
            // An unknown path still answers the JSON text null with status 404. An endpoint's
            // exception gives status 500 with the exception's text, yet it is labelled JSON below.
            if (endpoint == null) status = 404;
            out = answer instanceof byte[] ? (byte[]) answer : JSON.toJSONString(answer).getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            status = 500;
            out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static void parseFields(String text, Map<String, String> into) {
        // A repeated key keeps only its last value, and form fields overwrite query fields of the
        // same name.
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }
}
