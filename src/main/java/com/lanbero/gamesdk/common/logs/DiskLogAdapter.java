/*
 * Writes each log line to one text file, opening it in append mode on every call and closing it
 * right after, so lines from all runs build up in the same file.
 */
package com.lanbero.gamesdk.common.logs;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Appends Log's lines to sdk_log.txt in the app's files folder.
 */
public class DiskLogAdapter implements LogAdapter {
    private final File file;

    public DiskLogAdapter(Context context) {
        file = new File(context.getFilesDir(), "sdk_log.txt");
    }

    @Override
    public synchronized void log(int priority, String tag, String message) {
        // A new formatter is made on each call, because SimpleDateFormat is not thread-safe.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        // If the file cannot be opened or written, the line is lost and nothing reports it.
        try (FileWriter writer = new FileWriter(file, true)) {
            // The letter is picked by the priority's offset from VERBOSE (2). For example, DEBUG 3
            // gives index 1, D, and ERROR 6 gives index 4, E; priorities outside the range are
            // clamped to V or A.
            writer.write(time + " " + "VDIWEA".charAt(Math.max(0, Math.min(5, priority - android.util.Log.VERBOSE))) + "/" + tag + ": " + message + "\n");
        } catch (IOException ignored) {
        }
    }
}
