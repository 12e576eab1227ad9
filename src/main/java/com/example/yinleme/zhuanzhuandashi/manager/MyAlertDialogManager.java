/*
 * Keeps one app-wide map from each activity to its dialogs, with the registry created lazily under
 * the class lock. remove drops an activity's entry and dismisses those of its dialogs still
 * showing, and ignores an activity with no entry.
 */
package com.example.yinleme.zhuanzhuandashi.manager;

import android.app.Activity;
import android.app.Dialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Dialogs kept per activity; those of a destroyed activity are closed and dropped.
 */
public class MyAlertDialogManager {
    private static MyAlertDialogManager instance;
    /**
     * Holds each activity strongly until remove is called for it.
     */
    private final Map<Activity, List<Dialog>> dialogs = new HashMap<>();

    public static synchronized MyAlertDialogManager getInstance() {
        if (instance == null) {
            instance = new MyAlertDialogManager();
        }
        return instance;
    }

    public void remove(Activity activity) {
        List<Dialog> list = dialogs.remove(activity);
        if (list != null) {
            for (Dialog dialog : list) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        }
    }
}
