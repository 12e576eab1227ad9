package com.example.yinleme.zhuanzhuandashi.manager;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;

/**
 * Takes frames from a video at a fixed interval and hands them to a MediaCodeFrameCallBack on
 * the main thread. decode() blocks, so it is called on a worker thread.
 */
public class MediaCodeFrameUtil {
    private final String path;
    private final MediaCodeFrameCallBack callBack;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public MediaCodeFrameUtil(String path, MediaCodeFrameCallBack callBack) {
        this.path = path;
        this.callBack = callBack;
    }

    /** One frame every intervalUs microseconds from startUs to endUs (endUs <= 0: to the end). */
    public void decode(long startUs, long endUs, long intervalUs) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            long durationUs = duration == null ? 0 : Long.parseLong(duration) * 1000;
            long end = endUs <= 0 || endUs > durationUs ? durationUs : endUs;
            final int total = (int) ((end - startUs) / intervalUs) + 1;
            int current = 0;
            for (long timeUs = startUs; timeUs <= end; timeUs += intervalUs) {
                final Bitmap frame = retriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST);
                final int count = ++current;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onFrameBitmap(frame);
                        callBack.onProgress(total, count);
                    }
                });
            }
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callBack.onFrameFinish();
                }
            });
        }
    }
}
