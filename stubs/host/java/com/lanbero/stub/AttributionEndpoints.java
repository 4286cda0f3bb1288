/*
 * Part of the server stand-in (see StubServer): the attribution server. It assigns each device an
 * ad source on first sight (store "adFrom:<androidId>", "toutiaov2" unless set before), says
 * whether a callback is due (a new user's register, a paid payment, a device's first reward), splits
 * a payment into chunks, and asks for a report again while store "retry:<path>" counts retries
 * left. Every request is kept in store "requests" and printed.
 */
package com.lanbero.stub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class AttributionEndpoints {
    /** The largest chunk a payment is reported in, in yuan. */
    static final int CHUNK = 30;

    static void register(StubServer server) {
        server.on("/toufang/active", req -> {
            Map<String, Object> body = req.json();
            log(server, "/toufang/active", "gameId=" + body.get("gameId"));
            return StubServer.reply(0, "ok", result(server, "/toufang/active", source(server, body), false));
        });
        server.on("/toufang/register", req -> {
            Map<String, Object> body = req.json();
            Object user = body.getOrDefault("uniqueId", body.get("androidId"));
            boolean callback = server.store.putIfAbsent("registered:" + user, true) == null;
            log(server, "/toufang/register", "uniqueId=" + body.get("uniqueId"));
            return StubServer.reply(0, "ok", result(server, "/toufang/register", source(server, body), callback));
        });
        server.on("/toufang/register/callback", req -> {
            log(server, "/toufang/register/callback", "uniqueId=" + req.json().get("uniqueId"));
            return StubServer.reply(0, "ok", null);
        });
        server.on("/toufang/pay/chunk", req -> {
            Map<String, Object> body = req.json();
            String orderId = String.valueOf(body.get("orderId"));
            int money = ((Number) body.getOrDefault("money", 0)).intValue();
            boolean paid = Boolean.TRUE.equals(body.get("state"));
            log(server, "/toufang/pay/chunk", "orderId=" + orderId + " money=" + money + " state=" + paid);
            // The chunks' money is in fen, like every amount the platform gives; the SDK turns
            // each back into yuan. The n-th chunk is due n seconds later.
            List<Map<String, Object>> chunks = new ArrayList<>();
            for (int rest = money, n = 0; rest > 0; rest -= CHUNK, n++) {
                Map<String, Object> chunk = new LinkedHashMap<>();
                chunk.put("orderId", orderId + "-" + (n + 1));
                chunk.put("money", Math.min(rest, CHUNK) * 100);
                chunk.put("delay", n);
                chunks.add(chunk);
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("adFrom", source(server, body));
            data.put("callback", paid && money > 0);
            data.put("money", chunks);
            return StubServer.reply(0, "ok", data);
        });
        server.on("/toufang/addiction", req -> {
            Map<String, Object> body = req.json();
            boolean first = server.store.putIfAbsent("rewarded:" + body.get("androidId"), true) == null;
            log(server, "/toufang/addiction", "adUnitId=" + body.get("adUnitId") + " ecpm=" + body.get("ecpm"));
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("callback", first);
            return StubServer.reply(0, "ok", data);
        });
        server.on("/toufang/addiction/callback", req -> {
            log(server, "/toufang/addiction/callback", "adUnitId=" + req.json().get("adUnitId"));
            return StubServer.reply(0, "ok", null);
        });
    }

    /** The device's ad source, assigned on first sight. */
    private static Object source(StubServer server, Map<String, Object> body) {
        return server.store.computeIfAbsent("adFrom:" + body.get("androidId"), k -> "toutiaov2");
    }

    private static Map<String, Object> result(StubServer server, String path, Object adFrom, boolean callback) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("adFrom", adFrom);
        result.put("callback", callback);
        int left = (Integer) server.store.getOrDefault("retry:" + path, 0);
        if (left > 0) server.store.put("retry:" + path, left - 1);
        Map<String, Object> retry = new LinkedHashMap<>();
        retry.put("retry", left > 0);
        retry.put("delayDuration", left > 0 ? 1 : 0);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("result", result);
        data.put("retryInfo", retry);
        return data;
    }

    /** Keeps the request in store "requests" as "path text". */
    @SuppressWarnings("unchecked")
    static void log(StubServer server, String path, String text) {
        ((List<String>) server.store.computeIfAbsent("requests", k -> new CopyOnWriteArrayList<String>())).add(path + " " + text);
    }
}
