/*
 * Routes actions between the game and native modules. Responses register under a name with
 * addAction, and dispatch looks the name up and calls onNativeAction for tag 1 and onAction
 * otherwise. Answers go on to AppSDK.onActionCallback. The registry map is guarded by this
 * object's lock, while the handlers run outside it. The class also builds the script text that
 * hands an action to the game's HSDK.receiveMsgFromSDK.
 */
package com.lanbero.gamesdk.common.action;

import com.alibaba.fastjson.JSON;
import com.lanbero.gamesdk.common.AppSDK;
import com.lanbero.gamesdk.common.logs.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Routes each action by its name to the response registered for it, and the responses' answers
 * back to the caller.
 */
public class ActionCenter {
    private static final String TAG = "ActionCenter";
    private static final ActionCenter instance = new ActionCenter();
    /**
     * Insertion order is kept, so getAllCallbacks lists responses in the order they registered;
     * registering a name again replaces its response.
     */
    private final Map<String, ActionResponse> responses = new LinkedHashMap<>();

    private ActionCenter() {
    }

    public static ActionCenter getInstance() {
        return instance;
    }

    public synchronized void addAction(String name, ActionResponse response) {
        responses.put(name, response);
    }

    private synchronized ActionResponse find(Action action) {
        ActionResponse response = action == null ? null : responses.get(action.action);
        if (response == null) {
            Log.d(TAG, "no response for action " + (action == null ? null : action.action));
        }
        return response;
    }

    /**
     * A null action or an unknown name is only logged and then dropped. For example, tag 1 reaches
     * onNativeAction, while tags 0 and 2 reach onAction.
     */
    public void dispatchActionToResponses(Action action) {
        ActionResponse response = find(action);
        if (response == null) return;
        if (action.tag == 1) {
            response.onNativeAction(action);
        } else {
            response.onAction(action);
        }
    }

    public void dispatchActionToNativeResponses(Action action) {
        ActionResponse response = find(action);
        if (response != null) {
            response.onNativeAction(action);
        }
    }

    public void responseActionToCaller(Action action) {
        AppSDK.getInstance().onActionCallback(action);
    }

    public synchronized List<ActivityCallback> getAllCallbacks() {
        List<ActivityCallback> callbacks = new ArrayList<>();
        for (ActionResponse response : responses.values()) {
            // A response registered under several names is listed only once.
            if (response instanceof ActivityCallback && !callbacks.contains(response)) {
                callbacks.add((ActivityCallback) response);
            }
        }
        return callbacks;
    }

    public String actionToEgretMessage(Action action) {
        return JSON.toJSONString(action);
    }

    public String actionToMessage(Action action) {
        // Wraps the JSON in a call, for example
        // HSDK.receiveMsgFromSDK({"action":"pay","tag":2,...});
        return "HSDK.receiveMsgFromSDK(" + actionToEgretMessage(action) + ");";
    }
}
