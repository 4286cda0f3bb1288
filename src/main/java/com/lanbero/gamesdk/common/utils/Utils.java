/*
 * Gathers static helpers used across the SDK: screen and resource lookups, immersive window flags,
 * device ids, MD5 and Base64 encodings, JSON conversion, a private preferences store, toasts and
 * age checks. Most of them reach the current activity through AppSDK, so the SDK needs an activity
 * before they are called. Kept values, the visitor device id and JSON-encoded objects included,
 * all share one preferences file written with synchronous commits.
 */
package com.lanbero.gamesdk.common.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lanbero.gamesdk.common.AppSDK;
import com.lanbero.gamesdk.common.config.AppSDKConfig;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The SDK's helpers for devices, resources and data.
 */
public class Utils {

    public static int getDisplayW(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getDisplayH(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * The id of the app's resource with that name and type, or 0 when there is none.
     */
    public static int getResourceId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static void hideVirtualButton(Activity activity) {
        hideVirtualButton(activity.getWindow());
    }

    private static void hideVirtualButton(Window window) {
        // Sticky immersive mode: the navigation and status bars stay hidden and come back only
        // briefly on a swipe. The layout flags keep the content sized as if the bars were absent.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null from Settings becomes "", so the id never enters the request maps as null.
        return id == null ? "" : id;
    }

    /**
     * The MD5 of the app's installed package file, in hex, or "" when it cannot be read.
     */
    public static String getFileMD5(Context context) {
        // sourceDir is the installed base package file; try-with-resources closes the stream even
        // when hashing throws.
        try (InputStream in = new FileInputStream(context.getApplicationInfo().sourceDir)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int n;
            // The file is streamed in 8 KiB pieces, so the whole package never sits in memory.
            while ((n = in.read(buffer)) > 0) {
                digest.update(buffer, 0, n);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                // Each byte becomes two lower-case hex digits, negative bytes included, giving 32
                // characters for the 16-byte digest.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static String objectToJson(Object object) {
        return JSON.toJSONString(object);
    }

    private static SharedPreferences preferences() {
        // One private file holds every value these helpers keep; it is fetched from the current
        // activity on every call.
        return AppSDK.getInstance().getActContext().getSharedPreferences("XY_SP_CONFIG_FILE", Context.MODE_PRIVATE);
    }

    public static String getPreString(String key) {
        return preferences().getString(key, "");
    }

    public static void putPreString(String key, String value) {
        // commit writes synchronously, so the value is stored when the call returns, at the cost
        // of blocking the calling thread.
        preferences().edit().putString(key, value).commit();
    }

    public static void putPreBoolean(String key, boolean value) {
        preferences().edit().putBoolean(key, value).commit();
    }

    /**
     * The object kept as JSON under key, or null when there is none or it cannot be read.
     */
    public static <T> T getObjectByKey(String key, Class<T> cls) {
        String json = getPreString(key);
        if (TextUtils.isEmpty(json)) return null;
        try {
            // Text that no longer fits the class gives null, the same as a missing key.
            return JSON.parseObject(json, cls);
        } catch (Exception e) {
            return null;
        }
    }

    public static void setObjectByKey(String key, Object object) {
        // Stored as JSON text in the same file, so getObjectByKey with a matching class reads it
        // back.
        putPreString(key, objectToJson(object));
    }

    public static void removeObjectByKey(String key) {
        preferences().edit().remove(key).commit();
    }

    public static String mapToJson(Map<String, ?> map) {
        return JSON.toJSONString(map);
    }

    public static Map<String, Object> objectToMap(Object object) {
        if (object == null) return new HashMap<>();
        // JSON.toJSON gives the object's properties as a JSONObject, whose entries are copied into
        // a plain HashMap.
        return new HashMap<>((JSONObject) JSON.toJSON(object));
    }

    public static void showToast(String text) {
        toast(text, Toast.LENGTH_LONG);
    }

    public static void showShortToast(String text) {
        toast(text, Toast.LENGTH_SHORT);
    }

    private static void toast(String text, int duration) {
        Activity activity = AppSDK.getInstance().getActContext();
        // Posted to the UI thread, so both toast helpers can be called from worker or network
        // threads.
        activity.runOnUiThread(() -> Toast.makeText(activity, text, duration).show());
    }

    /**
     * The device's ids as the servers take them.
     */
    public static Map<String, Object> getAndroidIDsMap(Context context) {
        Map<String, Object> map = new HashMap<>();
        map.put("androidId", getAndroidId(context));
        // OAID is put in as the SDK config holds it, with no check for an empty value.
        map.put("oaid", AppSDK.getInstance().getAppSDKConfig().OAID);
        return map;
    }

    // pay
    /**
     * hideVirtualButton for a dialog's own window, which does not follow the activity's.
     */
    public static void hideVirtualButtonForDialog(Dialog dialog) {
        hideVirtualButton(dialog.getWindow());
    }

    // ads and attribution
    /**
     * An amount in fen (as the pay flow gives it) as whole yuan, the unit the attribution reports
     * take.
     */
    public static int handleMoney(int money) {
        // Integer division drops the remaining fen: 199 gives 1 and 99 gives 0.
        return money / 100;
    }

    // user (login)

    /**
     * The parameters every platform request carries: the game's id, channel and version and the
     * device's ids.
     */
    public static Map<String, Object> getCommonParams() {
        AppSDKConfig config = AppSDK.getInstance().getAppSDKConfig();
        Map<String, Object> map = new HashMap<>();
        map.put("gameId", config.GameID);
        map.put("gameTp", config.GameTp);
        map.put("channel", config.Channel);
        map.put("gameVersion", config.GameVersion);
        map.put("sdkVersion", config.SdkVersion);
        // The device ids go in last; their keys differ from the game entries, so none are
        // overwritten.
        map.putAll(getAndroidIDsMap(AppSDK.getInstance().getActContext()));
        return map;
    }

    /**
     * The common parameters with the entries of extra (which win on a clash) added.
     */
    public static Map<String, Object> getCommonParams(Map<String, Object> extra) {
        Map<String, Object> map = getCommonParams();
        // A null extra returns the common parameters alone.
        if (extra != null) map.putAll(extra);
        return map;
    }

    /**
     * The visitor's device id: the kept one, or a new one that is kept from now on.
     */
    public static String createUDID() {
        String udid = getUDID();
        if (TextUtils.isEmpty(udid)) {
            // A random UUID without its dashes is 32 hex characters; it is stored at once, so
            // later calls return the same id.
            udid = UUID.randomUUID().toString().replace("-", "");
            putPreString("udid", udid);
        }
        return udid;
    }

    /** The kept visitor device id, or "" when there is none. */
    public static String getUDID() {
        return getPreString("udid");
    }

    /** Forgets the visitor device id: the next visitor login gets a new one. */
    public static void removeUDID() {
        // The generic removal works here because the id is a plain string under the same key in
        // the same file.
        removeObjectByKey("udid");
    }

    /** The kept visitor device id, else the Android id. */
    public static String getDeviceID() {
        String udid = getUDID();
        // The kept id is used whenever it is non-empty, so the result changes once a visitor id is
        // created or removed.
        return TextUtils.isEmpty(udid) ? getAndroidId(AppSDK.getInstance().getActContext()) : udid;
    }

    /** The first step of the login body encoding: the text's UTF-8 bytes in android.util.Base64. */
    public static String codeBase64(String text) {
        // NO_WRAP keeps the output on one line with no trailing newline.
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /** The second step of the login body encoding: the text reversed, in URL-safe android.util.Base64. */
    public static String encodeBase64(String text) {
        String reversed = new StringBuilder(text).reverse().toString();
        // Reversing the characters first makes this differ from plain Base64 of the same text;
        // URL_SAFE writes - and _ in place of + and /.
        return Base64.encodeToString(reversed.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP | Base64.URL_SAFE);
    }

    /** The MD5 of the text's UTF-8 bytes, in lower-case hex. */
    public static String stringToMd5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /** Whether the class is in this build (a module present). */
    public static boolean isSupportClass(String className) {
        try {
            // forName also initializes the class, running its static initializers when it is
            // found.
            Class.forName(className);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    // realname

    /** The birth date of an 18-digit resident id, as yyyyMMdd, or "" for a shorter text. */
    public static String getBirthDay(String idNumber) {
        // Characters 6 to 13 are taken from any text of at least 14 characters, whether or not it
        // is a valid id.
        return idNumber == null || idNumber.length() < 14 ? "" : idNumber.substring(6, 14);
    }

    /** Full years from the date (in that format) to today; 0 when the date cannot be read. */
    public static int getAgeByFormat(String date, String format) {
        try {
            Calendar birth = Calendar.getInstance();
            // The pattern follows SimpleDateFormat in the default locale; the parse is lenient, so
            // out-of-range days roll over instead of failing.
            birth.setTime(new SimpleDateFormat(format).parse(date));
            Calendar now = Calendar.getInstance();
            int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
            // Month and day become one number, month×100+day. Today month 7 day 14 gives 714 and a
            // birth on month 7 day 15 gives 715, so the year difference drops by one until the
            // birthday arrives.
            int nowDay = now.get(Calendar.MONTH) * 100 + now.get(Calendar.DAY_OF_MONTH);
            if (nowDay < birth.get(Calendar.MONTH) * 100 + birth.get(Calendar.DAY_OF_MONTH)) age--;
            return age;
        } catch (Exception e) {
            return 0;
        }
    }

    /** Puts the text on the clipboard. */
    public static void copyStr(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // "text" is only the clip's label; the clip holds the text as plain text.
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
    }
}
