package com.example.yinleme.zhuanzhuandashi.inface;

/**
 * Reports what decoding a GIF found: the frame delay in ms and the number of frames.
 */
public interface GifTimeCallBack {
    void onTime(int time, int size);
}
