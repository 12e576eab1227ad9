package com.example.yinleme.zhuanzhuandashi.utils.ninepicture;

import android.graphics.Bitmap;

import java.util.List;

/**
 * Cuts a source bitmap into tiles and reports them to a listener. Subclasses give the crop
 * aspect ratio, the largest useful crop size and the cutting itself.
 */
public abstract class BitmapSlicer {
    private Bitmap srcBitmap;
    private BitmapSliceListener listener;

    public BitmapSlicer setSrcBitmap(Bitmap srcBitmap) {
        this.srcBitmap = srcBitmap;
        return this;
    }

    public BitmapSlicer registerListener(BitmapSliceListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Cuts the source on the calling thread and reports the tiles, or a failure when there is no
     * source or it cannot be cut.
     */
    public void slice() {
        Bitmap src = srcBitmap;
        List<Bitmap> tiles = null;
        if (src != null && !src.isRecycled()) {
            tiles = cut(src);
        }
        if (listener == null) {
            return;
        }
        if (tiles == null) {
            listener.onSliceFailed();
        } else {
            listener.onSliceSuccess(src, tiles);
        }
    }

    public abstract int getAspectX();

    public abstract int getAspectY();

    public abstract int calculateOutputX(int srcWidth, int srcHeight);

    public abstract int calculateOutputY(int srcWidth, int srcHeight);

    /** The tiles of src, each an independent bitmap; null when src is too small to cut. */
    protected abstract List<Bitmap> cut(Bitmap src);

    public interface BitmapSliceListener {
        void onSliceSuccess(Bitmap srcBitmap, List<Bitmap> destBitmaps);

        void onSliceFailed();
    }
}
