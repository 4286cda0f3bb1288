/*
 * Reads the host app's package metadata through PackageManager and derives values from it: install
 * and update timestamps, and a three- or four-digit code built from how many activities, services,
 * receivers and providers the manifest declares, with its digits put in random order by
 * shuffleDigits. shuffleString puts the characters of a string in random order the same way. Every
 * method is static and keeps no state, and the component code takes its Context from the SDK
 * singleton rather than from a parameter.
 */
package com.alipay.security;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.lanbero.gamesdk.common.AppSDK;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AppInfoUtils {

    /**
     * Catches every exception, so a missing package or a null context never reaches the caller.
     */
    public static void probeInstaller(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            // 1. 获取基本包信息对象
            pm.getPackageInfo(context.getPackageName(), 0);
            // 2. 查询安装来源
            pm.getInstallerPackageName(context.getPackageName());

        } catch (Exception ignored) {

        }
    }




    public static int getComponentCode() {
        try {
            // Without an active context the code is 0, the same value returned when any lookup
            // throws.
            Context context = AppSDK.getInstance().getActContext();
            if (context == null)
                return 0;
            PackageManager pm = context.getPackageManager();
            // 标志位 15 = activities | receivers | services | providers
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_ACTIVITIES | PackageManager.GET_RECEIVERS | PackageManager.GET_SERVICES | PackageManager.GET_PROVIDERS);

            int count = 0;
            // 统计声明的四大核心组件总数
            if (packageInfo.activities != null) count += packageInfo.activities.length;
            if (packageInfo.services != null) count += packageInfo.services.length;
            if (packageInfo.receivers != null) count += packageInfo.receivers.length;
            if (packageInfo.providers != null) count += packageInfo.providers.length;

            // 超过三位数时减去1000
            if (count > 999) {
                // Only one subtraction is made, so 1234 becomes 234 but 2500 stays four digits at
                // 1500, and 1050 drops to 50 before the next step lifts it to 150.
                count -= 1000;
            }
            // Small totals are lifted into three digits: 42 components give 142, which
            // shuffleDigits may return as 421, 214 and so on.
            if (count < 100) {
                count += 100;
            }

            return shuffleDigits(count);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }



    /**
     * Returns a random permutation of the string's char units, so "abc" may come back as "cab". A
     * null input gives null, and strings of length 0 or 1 come back unchanged. A new SecureRandom
     * is created on each call.
     */
    public static String shuffleString(String input) {
        if (input == null) return null;
        if (input.length() <= 1) return input;

        List<Character> charList = new ArrayList<>(input.length());
        for (int i = 0; i < input.length(); i++) {
            charList.add(input.charAt(i));
        }

        // 使用更安全的随机源
        SecureRandom secureRandom = new SecureRandom();
        Collections.shuffle(charList, secureRandom);

        StringBuilder sb = new StringBuilder(charList.size());
        for (char c : charList) {
            sb.append(c);
        }
        return sb.toString();
    }

    /**
     * Negative input is negated first, so -305 is treated as 305, and one-digit input is returned
     * after that negation.
     */
    public static int shuffleDigits(int input) {
        // 处理负数情况
        if (input < 0) {
            input = -input;
        }

        String numStr = String.valueOf(input);

        // 如果只有一个数字，直接返回
        if (numStr.length() <= 1) {
            return input;
        }

        List<Character> numList = new ArrayList<>();
        for (int i = 0; i < numStr.length(); i++) {
            numList.add(numStr.charAt(i));
        }

        SecureRandom secureRandom = new SecureRandom();

        // 多次打乱确保首位不为0（如果可能）
        for (int attempt = 0; attempt < 5; attempt++) {
            Collections.shuffle(numList, secureRandom);

            // 检查首位是否为0
            char first = numList.get(0);
            if (first != '0') {
                break;
            }

            // 如果首位是0，找到第一个非0数字交换到首位
            for (int i = 1; i < numList.size(); i++) {
                if (numList.get(i) != '0') {
                    char temp = numList.get(0);
                    numList.set(0, numList.get(i));
                    numList.set(i, temp);
                    break;
                }
            }

            // 再次检查
            if (numList.get(0) != '0') {
                break;
            }
        }

        // 构建结果
        StringBuilder sb = new StringBuilder(numList.size());
        for (char c : numList) {
            sb.append(c);
        }

        // A permutation can exceed the int range: 1000000009 may become 9000000001, which fails to
        // parse, and then the unshuffled input is returned.
        try {
            return Integer.parseInt(sb.toString());
        } catch (NumberFormatException e) {
            return input;
        }
    }

    // 空实现
    public static void warmUp() {

    }

    // 1. 获取首次安装时间
    public static long getFirstInstallTime(Context context) {
        // Only NameNotFoundException is turned into 0, and other runtime exceptions propagate to
        // the caller. The result is in epoch milliseconds as kept by PackageInfo.
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            long firstInstallTime = pi.firstInstallTime;
            long lastUpdateTime = pi.lastUpdateTime;
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            sdf.format(new Date(firstInstallTime));
            sdf.format(new Date(lastUpdateTime));
            return firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    // 2. 获取最近更新时间（同时查询安装来源）
    public static long getLastUpdateTime(Context context) {
        // Returns lastUpdateTime in epoch milliseconds. A missing package gives 0, while any other
        // exception propagates.
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            pm.getInstallerPackageName(context.getPackageName());
            long lastUpdateTime = pi.lastUpdateTime;
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            sdf.format(new Date(lastUpdateTime));
            return lastUpdateTime;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }


    // 空实现
    public static void initStats() {

    }

    // 空实现
    public static void reportStats() {

    }
}
