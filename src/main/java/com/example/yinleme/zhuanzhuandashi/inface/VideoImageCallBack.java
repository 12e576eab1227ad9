package com.example.yinleme.zhuanzhuandashi.inface;

import android.graphics.Bitmap;

/**
 * Receives the frames taken from a video: each frame with its number and the total, then the end.
 */
public interface VideoImageCallBack {
    void onBitMap(Bitmap bitmap, int nowNumber, int allNumber);

    void onFinish();
}
