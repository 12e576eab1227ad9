/*
 * Steals single-finger touch gestures from its children, logging the pointer count of every
 * intercept check. A one-finger DOWN or MOVE returns true, so the layout's own onTouchEvent
 * receives the gesture. Events with two or more fingers, and all other actions, return false and
 * reach the children.
 */
package com.example.yinleme.zhuanzhuandashi.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.example.yinleme.zhuanzhuandashi.utils.MyLogUtils;

public class MyLinearlayout extends LinearLayout {
    public MyLinearlayout(Context context) {
        this(context,null);
    }

    public MyLinearlayout(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public MyLinearlayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        //判断当前状态是否在截界状态(当前为单点)
        boolean islanjie = false;
        int pointerCount = ev.getPointerCount();
        MyLogUtils.testLog("onInterceptTouchEvent=="+pointerCount);
        // getAction is not masked, so the down and up codes of a second finger carry a pointer
        // index, match no case and return false.
        switch (ev.getAction()){
            case MotionEvent.ACTION_DOWN:
                if (pointerCount==1){
                    islanjie = true;
                }
                MyLogUtils.testLog("Linearlayout==ACTION_DOWN");
                break;
            case MotionEvent.ACTION_MOVE:
                MyLogUtils.testLog("Linearlayout==ACTION_MOVE");
                // A MOVE with two or more fingers leaves the gesture with the children.
                islanjie = pointerCount == 1;
                MyLogUtils.testLog("islanjie=="+islanjie);
                break;
        }

        return islanjie;
    }


}
