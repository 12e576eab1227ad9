package com.example.yinleme.zhuanzhuandashi.manager;

import android.content.Context;

import com.example.yinleme.zhuanzhuandashi.App;
import com.example.yinleme.zhuanzhuandashi.BuildConfig;

/**
 * Build and channel switches: whether this build is a re-skinned ("vest") package, which store
 * channel it was made for, and whether rewarded-video ads are offered.
 */
public class AdUtils {
    /** This build is the app's own package, not a re-skinned one. */
    public static boolean isMaJia = false;

    /** State of the two rewarded-video ad slots; "normal" means the slot is live. This build has no ad SDK. */
    public static String ANDRIOD_STIMULATE_1 = "close";
    public static String ANDRIOD_STIMULATE_2 = "close";

    public static boolean isMaJia() {
        return isMaJia;
    }

    /** True when no rewarded-video ad can be shown (no ad slot is live). */
    public static boolean isNoVideo() {
        return !"normal".equals(ANDRIOD_STIMULATE_1) && !"normal".equals(ANDRIOD_STIMULATE_2);
    }

    /** True for a re-skinned build of the document converter (its package name names pdf). */
    public static boolean isPDFMaJia(Context context) {
        return context.getPackageName().toLowerCase().contains("pdf");
    }

    public static boolean isHuaWeiChannel() {
        return channel().contains("huawei");
    }

    public static boolean isXiaoMiChannel() {
        return channel().contains("xiaomi");
    }

    /** True in a test (debug) build. */
    public static boolean checkTestData() {
        return BuildConfig.DEBUG;
    }

    private static String channel() {
        return App.getApp().getAppChannel().toLowerCase();
    }
}
