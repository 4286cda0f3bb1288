/*
 * Turns numeric SDK codes into messages from a JSON code book held in the code config, and looks
 * up the app's string resources by name.
 */
package com.lanbero.gamesdk.common.utils;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lanbero.gamesdk.common.AppSDK;

/**
 * Messages for the SDK's codes, from the code book that game init loads.
 */
public class StrUtils {
    /**
     * The message for code, or "" when the code book is empty or lacks it.
     */
    public static String getString(int code) {
        String book = AppSDK.getInstance().getCodeConfig().CodeBook;
        if (TextUtils.isEmpty(book)) return "";
        try {
            JSONObject json = JSON.parseObject(book);
            // Keys are the code as decimal text, so code 1001 reads the key "1001".
            String msg = json.getString(String.valueOf(code));
            return msg == null ? "" : msg;
        } catch (Exception e) {
            return "";
        }
    }

    // pay
    /**
     * The app's string resource with that name, or "" when there is none.
     */
    public static String getResourceString(String name) {
        Context context = AppSDK.getInstance().getActContext();
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        // getIdentifier returns 0 when no string of that name exists in the package.
        return id == 0 ? "" : context.getString(id);
    }
}
