/*
 * Part of the server stand-in (see StubServer): the game's config that game init asks for.
 */
package com.lanbero.stub;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

public class PlatformEndpoints {
    /** The code-to-message book of the game this stand-in serves. */
    static final Map<String, String> CODE_BOOK = new LinkedHashMap<>();

    static {
        CODE_BOOK.put("0", "成功");
        CODE_BOOK.put("10016", "登录失败,请稍后重试");
        CODE_BOOK.put("10017", "用户取消支付");
        CODE_BOOK.put("10018", "登录状态已失效,请重新登录");
        CODE_BOOK.put("10019", "验证码发送失败");
        CODE_BOOK.put("10048", "用户信息不存在");
        CODE_BOOK.put("10049", "实名认证失败");
        CODE_BOOK.put("10050", "实名认证请求失败");
        CODE_BOOK.put("10071", "未成年人游戏时间已到,退出游戏");
        CODE_BOOK.put("10072", "切换账号");
        CODE_BOOK.put("10073", "支付宝订单信息为空");
        CODE_BOOK.put("10074", "用户取消支付宝支付");
        CODE_BOOK.put("10075", "网络连接出错");
        CODE_BOOK.put("10076", "支付宝订单支付失败");
        CODE_BOOK.put("10077", "重复请求");
        CODE_BOOK.put("10078", "支付结果未知,请查询订单状态");
        CODE_BOOK.put("10079", "支付宝支付失败");
        CODE_BOOK.put("10080", "未安装支付宝");
        CODE_BOOK.put("10081", "创建订单失败");
        CODE_BOOK.put("10085", "订单信息异常");
        CODE_BOOK.put("10091", "未成年人无法充值");
        CODE_BOOK.put("10100", "登录已过期,请重新登录");
        CODE_BOOK.put("10107", "网络异常,请稍后重试");
    }

    static void register(StubServer server) {
        server.on("/sdk/game/init", req -> {
            // Every non-empty gameId gets the same fixed code book, login order and pay list.
            if (req.fields.getOrDefault("gameId", "").isEmpty()) {
                return StubServer.reply(10016, "gameId is missing", null);
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("codeBook", CODE_BOOK);
            data.put("loginOrder", Arrays.asList("app-visitor", "app-mobile"));
            data.put("payList", Arrays.asList("aliPay", "wxPay"));
            return StubServer.reply(0, "ok", data);
        });
    }
}
