/*
 * Stand-in for the Cocos engine's helper: there is no separate game thread without the engine, so
 * a task for it runs at once on the calling thread.
 */
package com.cocos.lib;

public class CocosHelper {
    public static void runOnGameThread(Runnable runnable) {
        // Runs before returning; the engine queues it for later on the game thread.
        runnable.run();
    }
}
