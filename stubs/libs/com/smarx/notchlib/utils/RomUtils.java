// Stand-in for notchlib (com.smarx.notchlib, not served): only what this app calls.
package com.smarx.notchlib.utils;

import android.os.Build;

public class RomUtils {

    /** Whether the device maker is Xiaomi. */
    public static boolean isXiaomi() {
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
