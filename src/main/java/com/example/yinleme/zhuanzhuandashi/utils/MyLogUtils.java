/*
 * Sends messages to android.util.Log.d only while the public isDebug switch is true; testLog
 * always uses the fixed tag.
 */
package com.example.yinleme.zhuanzhuandashi.utils;

import android.util.Log;

/**
 * Debug logging, written only while isDebug is on.
 */
public class MyLogUtils {
    public static boolean isDebug = false;
    private static final String TAG = "gifzh";

    public static void testLog(String msg) {
        if (isDebug) {
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void d(String tag, Object msg) {
        if (isDebug) {
            Log.d(tag, String.valueOf(msg));
        }
    }
}
