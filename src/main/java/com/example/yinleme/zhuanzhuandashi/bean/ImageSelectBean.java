package com.example.yinleme.zhuanzhuandashi.bean;

import android.graphics.Bitmap;

/**
 * One picture or video of the local picker, or one frame of a video. Lists of it travel as Gson
 * JSON in the "data" extra, so the frame bitmap is not serialised.
 */
public class ImageSelectBean {
    private String path;
    private boolean select;
    /** Video length in ms. */
    private long duration;
    /** File length in bytes. */
    private long size;
    private transient Bitmap bitmap;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
