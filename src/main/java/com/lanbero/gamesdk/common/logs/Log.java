/*
 * Gives static logging calls: d, i and e build the text once and hand it to every adapter in the
 * order the adapters were added. The adapter list is shared across the process, and
 * CopyOnWriteArrayList lets adapters be added while other threads log, each loop walking a
 * snapshot.
 */
package com.lanbero.gamesdk.common.logs;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The SDK's log: each line goes to every adapter added, and nowhere while none is.
 */
public final class Log {
    private static final List<LogAdapter> adapters = new CopyOnWriteArrayList<>();

    private Log() {
    }

    /**
     * Adapters are never removed, and an adapter added twice gets every line twice.
     */
    public static void addLogAdapter(LogAdapter adapter) {
        adapters.add(adapter);
    }

    public static void d(String tag, String message, Object... args) {
        log(android.util.Log.DEBUG, tag, message, args);
    }

    public static void i(String tag, String message, Object... args) {
        log(android.util.Log.INFO, tag, message, args);
    }

    public static void e(String tag, String message, Object... args) {
        log(android.util.Log.ERROR, tag, message, args);
    }

    private static void log(int priority, String tag, String message, Object... args) {
        // Formatting happens only when args are given, so a message with a literal % and no args
        // passes through unchanged. With args, a bad format throws before any adapter is called.
        String text = args.length == 0 ? message : String.format(message, args);
        for (LogAdapter adapter : adapters) {
            adapter.log(priority, tag, text);
        }
    }
}
