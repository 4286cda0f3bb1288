/*
 * Stand-in for the Cocos engine's script bridge: without the engine there is no script to run, so
 * each line the SDK sends to the game is kept in order and printed, for the host runner and tests.
 */
package com.cocos.lib;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CocosJavascriptJavaBridge {
    public static final List<String> evaluated = new CopyOnWriteArrayList<>();

    public static void evalString(String script) {
        evaluated.add(script);
        System.out.println("[to game] " + script);
    }
}
