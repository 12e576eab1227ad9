package com.example.yinleme.zhuanzhuandashi.utils;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.example.yinleme.zhuanzhuandashi.App;

/**
 * Short toasts, from any thread. A missing message (e.g. the msg of an empty server reply) shows
 * nothing.
 */
public class MyToastUtils {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void showToast(final String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(App.getApp(), msg, Toast.LENGTH_SHORT).show();
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(App.getApp(), msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
