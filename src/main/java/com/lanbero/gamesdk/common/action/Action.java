/*
 * Carries one action's name, direction tag, free-form extra map and result meta between the game,
 * ActionCenter and the responses. The fields are public, and ActionCenter turns the whole object
 * into JSON for the game.
 */
package com.lanbero.gamesdk.common.action;

import java.util.Map;

/**
 * One message between the game, the SDK and its modules. tag 2: from the game, 1: native, 0: both.
 */
public class Action {
    public String action;
    public int tag;
    public Map<String, Object> extra;
    /**
     * Null until an answer sets it; the replies that ActionResponse builds use errCode 0 for
     * success.
     */
    public ActionMeta meta;

    public Action() {
    }

    public Action(String action, int tag) {
        this(action, tag, null);
    }

    public Action(String action, int tag, Map<String, Object> extra) {
        this.action = action;
        this.tag = tag;
        this.extra = extra;
    }

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public static class ActionMeta {
        public int errCode;
        public String errMsg;

        public ActionMeta() {
        }

        public ActionMeta(int errCode, String errMsg) {
            this.errCode = errCode;
            this.errMsg = errMsg;
        }
    }
}
