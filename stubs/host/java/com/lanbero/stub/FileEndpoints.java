/*
 * Part of the server stand-in (see StubServer): the host of the game's update package. It serves
 * one package made in memory at /files/update.apk, with Range (206 and Content-Range for a resumed
 * download), in chunks a moment apart so that a download takes about two seconds and can be
 * paused; and its MD5 (hex) at /files/update.apk.md5. Each Range header received ("null" for
 * none) is kept in the store under "file.ranges".
 */
package com.lanbero.stub;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

public class FileEndpoints {
    public static final String PATH = "/files/update.apk";
    public static final byte[] PACKAGE = new byte[3 << 20];
    public static final String MD5;
    private static final int CHUNK = 64 << 10;
    private static final int PACE_MS = 40;

    static {
        new Random(8).nextBytes(PACKAGE);
        try {
            MD5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(PACKAGE)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static void register(StubServer server) {
        List<String> ranges = new CopyOnWriteArrayList<>();
        server.store.put("file.ranges", ranges);
        server.on(PATH + ".md5", req -> MD5.getBytes(StandardCharsets.UTF_8));
        server.on(PATH, req -> {
            String range = req.headers.get("range");
            ranges.add(String.valueOf(range));
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
            HttpExchange ex = req.exchange;
            ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
            ex.getResponseHeaders().set("Accept-Ranges", "bytes");
            if (from > 0) {
                ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (PACKAGE.length - 1) + "/" + PACKAGE.length);
            }
            ex.sendResponseHeaders(from > 0 ? 206 : 200, PACKAGE.length - from);
            try (OutputStream os = ex.getResponseBody()) {
                for (int at = from; at < PACKAGE.length; at += CHUNK) {
                    os.write(PACKAGE, at, Math.min(CHUNK, PACKAGE.length - at));
                    os.flush();
                    Thread.sleep(PACE_MS);
                }
            } catch (IOException e) {
                // The client stopped reading: a paused download.
            }
            return ex;
        });
    }
}
