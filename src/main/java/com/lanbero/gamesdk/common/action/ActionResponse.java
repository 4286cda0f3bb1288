/*
 * Base class for each module's action handler. The constructor records one instance per concrete
 * class and refuses a second one, and getInstance returns the recorded instance or builds it by
 * reflection. Subclasses handle game actions in onAction and native ones in onNativeAction. They
 * answer through the reply helpers: the replyAction family goes to the caller through
 * ActionCenter, and the ToNative family goes back through ActionCenter's native dispatch by action
 * name.
 */
package com.lanbero.gamesdk.common.action;

import java.util.HashMap;
import java.util.Map;

/**
 * A module's handler of actions. One instance per class, made through getInstance(Class).
 */
public abstract class ActionResponse {
    private static final Map<Class<?>, ActionResponse> instances = new HashMap<>();

    /**
     * Any subclass created with new is also recorded here and becomes what getInstance returns; a
     * second new of the same class throws SingletonException.
     */
    public ActionResponse() throws SingletonException {
        synchronized (instances) {
            if (instances.containsKey(getClass())) {
                throw new SingletonException(getClass().getName());
            }
            instances.put(getClass(), this);
        }
    }

    @SuppressWarnings("unchecked")
    public static <T extends ActionResponse> T getInstance(Class<T> cls) throws Exception {
        synchronized (instances) {
            ActionResponse response = instances.get(cls);
            if (response == null) {
                response = cls.getDeclaredConstructor().newInstance();
            }
            return (T) response;
        }
    }

    public abstract void registerAction();

    /**
     * Empty by default, so a response with no game-side actions ignores them.
     */
    public void onAction(Action action) {
    }

    public abstract void onNativeAction(Action action);

    public void replyAction(Action action) {
        ActionCenter.getInstance().responseActionToCaller(action);
    }

    public void replyAction(String name, int tag, Map<String, Object> extra) {
        replyAction(new Action(name, tag, extra));
    }

    public void replyActionSuccess(String name, int tag) {
        replyActionSuccess(name, tag, null);
    }

    public void replyActionSuccess(String name, int tag, Map<String, Object> extra) {
        replyAction(withMeta(name, tag, extra, 0, ""));
    }

    public void replyActionError(String name, int tag, int code, String msg) {
        replyAction(withMeta(name, tag, null, code, msg));
    }

    public void replyActionToNative(Action action) {
        ActionCenter.getInstance().dispatchActionToNativeResponses(action);
    }

    public void replyActionToNative(String name, int tag, Map<String, Object> extra) {
        replyActionToNative(new Action(name, tag, extra));
    }

    public void replyActionNativeSuccess(String name, int tag) {
        replyActionNativeSuccess(name, tag, null);
    }

    public void replyActionNativeSuccess(String name, int tag, Map<String, Object> extra) {
        replyActionToNative(withMeta(name, tag, extra, 0, ""));
    }

    public void replyActionErrorToNative(String name, int tag, int code, String msg) {
        replyActionToNative(withMeta(name, tag, null, code, msg));
    }

    /**
     * Success replies carry code 0 with an empty message, and error replies carry no extra.
     */
    private static Action withMeta(String name, int tag, Map<String, Object> extra, int code, String msg) {
        Action action = new Action(name, tag, extra);
        action.meta = new Action.ActionMeta(code, msg);
        return action;
    }

    public static class SingletonException extends Exception {
        public SingletonException(String name) {
            super(name + " is a singleton");
        }
    }
}
