package com.example.yinleme.zhuanzhuandashi.manager;

import android.graphics.Bitmap;

/**
 * Receives the frames MediaCodeFrameUtil takes from a video, on the main thread.
 */
public interface MediaCodeFrameCallBack {
    void onFrameBitmap(Bitmap bitmap);

    void onFrameFinish();

    void onProgress(int totalCount, int currentCount);
}
