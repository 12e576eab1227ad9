package com.example.yinleme.zhuanzhuandashi.manager;

import android.os.SystemClock;

/**
 * The 60-second wait between two SMS code requests. It keeps running while the sign-in dialog is
 * closed, so a reopened dialog shows the seconds left.
 */
public class CountDownManager {
    private static final int COUNT_DOWN_SECONDS = 60;
    private static CountDownManager instance;
    /** elapsedRealtime at which the wait ends; 0 when idle. */
    private long endTime = 0;

    public static synchronized CountDownManager getInstance() {
        if (instance == null) {
            instance = new CountDownManager();
        }
        return instance;
    }

    public synchronized void startCountDown() {
        endTime = SystemClock.elapsedRealtime() + COUNT_DOWN_SECONDS * 1000L;
    }

    public synchronized void stopCountDown() {
        endTime = 0;
    }

    /** Seconds left, 0 when no wait is running. */
    public synchronized int getTime() {
        long left = endTime - SystemClock.elapsedRealtime();
        if (left <= 0) {
            endTime = 0;
            return 0;
        }
        return (int) ((left + 999) / 1000);
    }
}
