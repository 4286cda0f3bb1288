/*
 * Part of the server stand-in (see StubServer): the platform's real-name verification. It keeps
 * the name and birthday on the user (see UserEndpoints' "users") and marks the account real-named
 * on the platform and in the game, so later logins carry isRealName in sdk_info and sdk_last_info.
 */
package com.lanbero.stub;

import java.util.Map;
import java.util.Set;

public class RealNameEndpoints {
    static void register(StubServer server) {
        server.on("/sdk/user/verification", req -> verify(server, req.json()));
    }

    @SuppressWarnings("unchecked")
    private static synchronized Object verify(StubServer server, Map<String, Object> p) {
        Map<String, Object> user = UserEndpoints.users(server).get(String.valueOf(p.get("uniqueId")));
        if (user == null) return StubServer.reply(10048, "用户不存在", null);
        String name = String.valueOf(p.getOrDefault("name", "")).trim();
        String idCard = String.valueOf(p.getOrDefault("idCard", ""));
        // Only the ID number's shape is checked, not its final check digit or any record of the
        // person.
        if (name.isEmpty() || !idCard.matches("\\d{17}[\\dXx]")) return StubServer.reply(10049, "姓名或身份证号码有误", null);
        user.put("name", name);
        user.put("birthday", idCard.substring(6, 14));
        user.put("realName", true);
        ((Set<String>) user.get("realNameGames")).add(String.valueOf(p.get("gameId")));
        return StubServer.reply(0, "ok", null);
    }
}
