package com.example.yinleme.zhuanzhuandashi.manager;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Analytics events sent through Umeng.
 */
public class YouMengManager {
    private static YouMengManager instance;

    public static synchronized YouMengManager getInstance() {
        if (instance == null) {
            instance = new YouMengManager();
        }
        return instance;
    }

    /** The membership hint of the given feature led to the membership page. */
    public void sendVipHintToVip(Context context, String type) {
        Map<String, String> map = new HashMap<>();
        map.put("type", type);
        MobclickAgent.onEvent(context, "vip_hint_to_vip", map);
    }
}
