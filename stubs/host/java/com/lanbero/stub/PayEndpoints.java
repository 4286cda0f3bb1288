/*
 * Part of the server stand-in (see StubServer): the platform's pay orders. An order is made for a
 * logged-in user's game order and kept in memory (store "orders", by the platform's order id),
 * with the pay info of the type asked.
 */
package com.lanbero.stub;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PayEndpoints {
    @SuppressWarnings("unchecked")
    static void register(StubServer server) {
        server.on("/sdk/pay/create", req -> {
            Map<String, Object> body = req.json();
            String uniqueId = String.valueOf(body.getOrDefault("uniqueId", ""));
            String gameOrderId = String.valueOf(body.getOrDefault("orderId", ""));
            String platType = String.valueOf(body.get("platType"));
            if (uniqueId.isEmpty()) {
                return StubServer.reply(10018, "登录状态已失效,请重新登录", null);
            }
            if (gameOrderId.isEmpty()) {
                return StubServer.reply(10085, "订单信息异常", null);
            }
            Map<String, Map<String, Object>> orders = (Map<String, Map<String, Object>>) server.store.computeIfAbsent("orders", k -> new ConcurrentHashMap<>());
            String orderId = "P" + body.get("gameId") + "-" + (orders.size() + 1);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("orderId", orderId);
            data.put("platType", platType);
            switch (platType) {
                case "aliPay":
                    // This sign is only a hex hash of the two ids, not the RSA2 signature over the
                    // parameters that Alipay checks.
                    data.put("aliPayInfo", "app_id=2021000000000000&method=alipay.trade.app.pay&out_trade_no=" + orderId
                            + "&passback_params=" + gameOrderId + "&sign_type=RSA2&sign=" + Integer.toHexString((orderId + gameOrderId).hashCode()));
                    break;
                case "wxPay": {
                    Map<String, Object> wx = new LinkedHashMap<>();
                    wx.put("app_id", "wx" + body.get("gameId"));
                    wx.put("partnerId", "1900000109");
                    wx.put("prepayId", "wx" + orderId);
                    wx.put("nonce_str", Long.toHexString(System.nanoTime()));
                    wx.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
                    wx.put("packageName", "Sign=WXPay");
                    // This is a Java hash of the map's text, not the signature WeChat Pay computes
                    // with a merchant key.
                    wx.put("sign", Integer.toHexString(wx.toString().hashCode()));
                    data.put("wxPayInfo", wx);
                    break;
                }
                case "paypal":
                    data.put("paypalPayInfo", Map.of("paypalOrderId", "PP" + orderId));
                    break;
                default:
                    return StubServer.reply(10081, "不支持的支付方式 " + platType, null);
            }
            Map<String, Object> order = new LinkedHashMap<>(data);
            order.put("gameOrderId", gameOrderId);
            order.put("uniqueId", uniqueId);
            order.put("state", "created");
            orders.put(orderId, order);
            return StubServer.reply(0, "ok", data);
        });
    }
}
