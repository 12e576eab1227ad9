// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh, not served): only what this app calls.
package com.scwang.smartrefresh.layout.header;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

/** The pull-down header: one line of text telling the pull's state. */
public class ClassicsHeader extends TextView {

    public static final int STATE_PULL = 0;
    public static final int STATE_RELEASE = 1;
    public static final int STATE_REFRESHING = 2;

    public ClassicsHeader(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        int pad = (int) (20 * getResources().getDisplayMetrics().density);
        setPadding(0, pad, 0, pad);
        setTextColor(0xFF666666);
        setState(STATE_PULL);
    }

    /** Shows the text for a state of the pull (called by SmartRefreshLayout). */
    public void setState(int state) {
        setText(state == STATE_REFRESHING ? "正在刷新…"
                : state == STATE_RELEASE ? "松开即可刷新" : "下拉刷新");
    }
}
