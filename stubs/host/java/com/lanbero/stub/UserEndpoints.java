/*
 * Part of the server stand-in (see StubServer): the platform's user endpoints. Logins by type
 * (visitor by device id, phone with the SMS code sent to it, WeChat, QQ and channel types by the
 * code their SDK gave), each answered with the user and a fresh timestamp token; the token check,
 * the login report, the SMS verify code and the WeChat code to user info. Users, accounts, codes
 * and real-name records live in the store:
 *   "users"     uniqueId -> user (uniqueId, nickName, timestamp, channel, games, realName,
 *               realNameGames, name, birthday)
 *   "accounts"  login type and key (for example "app-visitor:DEVICE") -> uniqueId
 *   "smsCodes"  mobile -> the last code sent
 *   "loginReports" the reported logins, in order
 */
package com.lanbero.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class UserEndpoints {
    static final String SIGN_SALT = "YOUR_SIGN_SALT";
    private static long lastToken = 0;

    static void register(StubServer server) {
        server.store.put("users", new LinkedHashMap<String, Map<String, Object>>());
        server.store.put("accounts", new LinkedHashMap<String, String>());
        server.store.put("smsCodes", new LinkedHashMap<String, String>());
        server.store.put("loginReports", new ArrayList<Map<String, Object>>());
        server.on("/sdk/user/login", req -> login(server, params(req)));
        server.on("/sdk/user/checkLogin", req -> checkLogin(server, params(req)));
        server.on("/sdk/user/reportLogin", req -> reportLogin(server, req.json()));
        server.on("/sdk/user/sendVerifyCode", req -> sendVerifyCode(server, req.json()));
        server.on("/sdk/user/wxUserInfo", req -> wxUserInfo(server, req.json()));
    }

    @SuppressWarnings("unchecked")
    static Map<String, Map<String, Object>> users(StubServer server) {
        return (Map<String, Map<String, Object>>) server.store.get("users");
    }

    @SuppressWarnings("unchecked")
    private static Map<String, String> accounts(StubServer server) {
        return (Map<String, String>) server.store.get("accounts");
    }

    @SuppressWarnings("unchecked")
    private static Map<String, String> smsCodes(StubServer server) {
        return (Map<String, String>) server.store.get("smsCodes");
    }

    /**
     * The request's JSON: a JSON body as it is, a text body through the two steps of the login
     * body encoding reversed (URL-safe Base64 of the reversed text, then Base64 of the UTF-8).
     */
    static JSONObject params(StubServer.Req req) {
        String text = req.bodyText();
        // Any content type other than JSON is taken as the encoded login body. A body that is not
        // Base64 makes the decode throw, which serve turns into status 500.
        if (!req.headers.getOrDefault("content-type", "").startsWith("application/json")) {
            String reversed = new String(Base64.getUrlDecoder().decode(text), StandardCharsets.UTF_8);
            String coded = new StringBuilder(reversed).reverse().toString();
            text = new String(Base64.getDecoder().decode(coded), StandardCharsets.UTF_8);
        }
        return JSON.parseObject(text);
    }

    private static synchronized Object login(StubServer server, JSONObject p) {
        String gameId = p.getString("gameId");
        String tp = p.getString("tp");
        if (empty(gameId)) return StubServer.reply(10016, "缺少游戏id", null);
        if (empty(tp)) return StubServer.reply(10016, "缺少登录类型", null);
        String key;
        String nick;
        switch (tp) {
            case "app-visitor":
                key = p.getString("deviceId");
                if (empty(key)) return StubServer.reply(10016, "缺少设备id", null);
                nick = "游客";
                break;
            case "app-mobile":
                key = p.getString("mobile");
                String code = p.getString("code");
                // A code serves one login only, and only the last code sent to that number counts.
                if (empty(key) || empty(code) || !code.equals(smsCodes(server).get(key))) {
                    return StubServer.reply(10108, "验证码错误,请重新获取", null);
                }
                smsCodes(server).remove(key);
                nick = key.length() == 11 ? key.substring(0, 3) + "****" + key.substring(7) : key;
                break;
            default:
                if (!tp.startsWith("app-")) return StubServer.reply(10016, "不支持的登录类型 " + tp, null);
                // WeChat, QQ and channel logins are not checked with their services. The code or
                // token text itself is the account key, so the same text always reaches the same
                // user, while a fresh WeChat code would make a new one.
                key = p.containsKey("code") ? p.getString("code") : p.getString("token");
                if (empty(key)) return StubServer.reply(10016, "缺少授权码", null);
                nick = "玩家";
                break;
        }
        String account = tp + ":" + key;
        String uniqueId = accounts(server).get(account);
        boolean isNew = uniqueId == null;
        Map<String, Object> user;
        if (isNew) {
            uniqueId = String.valueOf(10000001 + users(server).size());
            user = new LinkedHashMap<>();
            user.put("uniqueId", uniqueId);
            user.put("nickName", "app-mobile".equals(tp) ? nick : nick + uniqueId.substring(4));
            user.put("channel", p.getString("channel"));
            user.put("games", new HashSet<String>());
            user.put("realName", false);
            user.put("realNameGames", new HashSet<String>());
            users(server).put(uniqueId, user);
            accounts(server).put(account, uniqueId);
        } else {
            user = users(server).get(uniqueId);
        }
        @SuppressWarnings("unchecked")
        boolean newInGame = ((Set<String>) user.get("games")).add(gameId);
        // A token is the login time in milliseconds, raised by one when two logins fall in the
        // same millisecond, so no two tokens are equal.
        lastToken = Math.max(lastToken + 1, System.currentTimeMillis());
        user.put("timestamp", lastToken);

        Map<String, Object> combUser = new LinkedHashMap<>();
        combUser.put("uniqueId", uniqueId);
        combUser.put("nickName", user.get("nickName"));
        combUser.put("timestamp", lastToken);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("combUser", combUser);
        data.put("combSdkInfo", sdkInfo(user, tp, isNew, (Boolean) user.get("realName")));
        @SuppressWarnings("unchecked")
        boolean realNameHere = ((Set<String>) user.get("realNameGames")).contains(gameId);
        data.put("envCombSdkInfo", sdkInfo(user, tp, newInGame, realNameHere));
        return StubServer.reply(0, "ok", data);
    }

    private static Map<String, Object> sdkInfo(Map<String, Object> user, String tp, boolean isNew, boolean realName) {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("uniqueId", user.get("uniqueId"));
        info.put("isNewUser", isNew);
        info.put("loginTp", tp);
        info.put("originalChannel", user.get("channel"));
        info.put("isRealName", realName);
        info.put("birthday", realName ? user.get("birthday") : "");
        return info;
    }

    /** True only when the timestamp is the token of the user the login info names. */
    private static synchronized Object checkLogin(StubServer server, JSONObject p) {
        JSONObject loginInfo = p.getJSONObject("loginInfo");
        JSONObject combUser = loginInfo == null ? null : loginInfo.getJSONObject("combUser");
        if (combUser == null || p.get("timestamp") == null) return StubServer.reply(10016, "缺少登录信息", null);
        Map<String, Object> user = users(server).get(combUser.getString("uniqueId"));
        boolean valid = user != null && String.valueOf(user.get("timestamp")).equals(p.getString("timestamp"));
        return StubServer.reply(0, "ok", valid);
    }

    @SuppressWarnings("unchecked")
    private static synchronized Object reportLogin(StubServer server, Map<String, Object> p) {
        if (p == null || !users(server).containsKey(String.valueOf(p.get("uniqueId")))) {
            return StubServer.reply(10048, "用户不存在", null);
        }
        ((List<Map<String, Object>>) server.store.get("loginReports")).add(p);
        return StubServer.reply(0, "ok", null);
    }

    /** Remembers a new six-digit code for the phone and "sends" it (prints the SMS). */
    private static synchronized Object sendVerifyCode(StubServer server, Map<String, Object> p) {
        String mobile = p == null ? null : (String) p.get("mobile");
        if (mobile == null || !mobile.matches("1\\d{10}")) return StubServer.reply(10019, "手机号格式错误", null);
        // The code is not random. Its seed is the number's hash plus the count of numbers holding
        // a code, so the same state gives the same code again.
        String code = String.format("%06d", new Random(mobile.hashCode() * 31L + smsCodes(server).size()).nextInt(1000000));
        smsCodes(server).put(mobile, code);
        System.out.println("[sms] " + mobile + " 验证码 " + code);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("result", true);
        return StubServer.reply(0, "ok", data);
    }

    /** The WeChat user of a code, after the request's signature is checked. */
    private static Object wxUserInfo(StubServer server, Map<String, Object> p) throws Exception {
        String code = String.valueOf(p.get("code"));
        String signed = "gameId=" + p.get("gameId") + "&uniqueId=" + p.get("uniqueId") + "&packageName=" + p.get("packageName")
                + "&code=" + code + "&timestamp=" + p.get("timestamp") + "&salt=" + SIGN_SALT;
        if (!md5(signed).equals(p.get("sign"))) return StubServer.reply(10016, "签名错误", null);
        if (code.isEmpty()) return StubServer.reply(10016, "缺少微信授权码", null);
        // The openId comes from the code, not from a WeChat account, so each new code is a
        // different WeChat user unless a login with that code made an account.
        String openId = md5("wx:" + code);
        String uniqueId = accounts(server).get("app-we:" + code);
        Map<String, Object> user = uniqueId == null ? null : users(server).get(uniqueId);
        String name = user != null ? (String) user.get("nickName") : "微信用户" + openId.substring(0, 4);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("userName", name);
        data.put("userIcon", "https://wx.qlogo.cn/mmopen/" + openId + "/132");
        Map<String, Object> userData = new LinkedHashMap<>();
        userData.put("openId", openId);
        userData.put("nickName", name);
        data.put("encryptUserData", Base64.getEncoder().encodeToString(JSON.toJSONString(userData).getBytes(StandardCharsets.UTF_8)));
        return StubServer.reply(0, "ok", data);
    }

    static String md5(String text) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }
}
