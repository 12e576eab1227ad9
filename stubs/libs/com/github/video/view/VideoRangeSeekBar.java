// Stand-in for VideoRangeSeekBar (com.github.video.view, a locally modified copy; not served): only what this app calls.
package com.github.video.view;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A range bar over a video: a strip of frames from the video with a left and a right handle.
 * Dragging a handle reports its position as a fraction of the video (0..1); the part outside
 * the range is dimmed.
 */
public class VideoRangeSeekBar extends View {

    public interface VideoRangeSeekBarListener {
        void onPlayProgressChanged(float progress);

        void onLeftProgressChanged(float leftProgress);

        void onRightProgressChanged(float rightProgress);

        void didStartDragging();

        void didStopDragging();
    }

    private static final int THUMB_COUNT = 10;
    private static final int THUMB_MAX_WIDTH = 160;
    /** Smallest range, as a fraction of the video. */
    private static final float MIN_RANGE = 0.05f;

    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dimPaint = new Paint();
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint emptyPaint = new Paint();
    private final List<Bitmap> thumbs = new ArrayList<>();
    private final int handleWidth;

    private VideoRangeSeekBarListener listener;
    private float left = 0f;
    private float right = 1f;
    /** 0 none, 1 left handle, 2 right handle. */
    private int dragging;

    public VideoRangeSeekBar(Context context) {
        super(context);
        handleWidth = (int) (12 * getResources().getDisplayMetrics().density);
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        dimPaint.setColor(0x99000000);
        handlePaint.setColor(Color.WHITE);
        emptyPaint.setColor(0xFF333333);
    }

    public void setOnVideoRangeSeekBarListener(VideoRangeSeekBarListener listener) {
        this.listener = listener;
    }

    /**
     * Reads frames across the video in the background and shows them; the loading dialog is
     * dismissed once that is done (also when the video cannot be read).
     */
    public void setVideoPath(final String path, final AlertDialog dialog) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            final List<Bitmap> frames = new ArrayList<>();
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(path);
                String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                long durationUs = duration == null ? 0 : Long.parseLong(duration) * 1000;
                for (int i = 0; i < THUMB_COUNT; i++) {
                    Bitmap frame = retriever.getFrameAtTime(durationUs * (2 * i + 1) / (2 * THUMB_COUNT),
                            MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                    if (frame == null) continue;
                    if (frame.getWidth() > THUMB_MAX_WIDTH) {
                        Bitmap small = Bitmap.createScaledBitmap(frame, THUMB_MAX_WIDTH,
                                Math.max(1, frame.getHeight() * THUMB_MAX_WIDTH / frame.getWidth()), true);
                        frame.recycle();
                        frame = small;
                    }
                    frames.add(frame);
                }
            } catch (RuntimeException e) {
                // An unreadable video leaves the strip empty; the handles still work.
            } finally {
                try {
                    retriever.release();
                } catch (Exception ignored) {
                }
            }
            main.post(() -> {
                thumbs.clear();
                thumbs.addAll(frames);
                invalidate();
                if (dialog != null) dialog.dismiss();
            });
        }, "video-range-thumbs").start();
    }

    private float trackLeft() {
        return getPaddingLeft() + handleWidth;
    }

    private float trackWidth() {
        return Math.max(1, getWidth() - getPaddingLeft() - getPaddingRight() - 2 * handleWidth);
    }

    private float xOf(float fraction) {
        return trackLeft() + fraction * trackWidth();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float top = getPaddingTop();
        float bottom = getHeight() - getPaddingBottom();
        float start = trackLeft();
        float end = start + trackWidth();
        if (thumbs.isEmpty()) {
            canvas.drawRect(start, top, end, bottom, emptyPaint);
        } else {
            float cell = trackWidth() / thumbs.size();
            for (int i = 0; i < thumbs.size(); i++) {
                Bitmap thumb = thumbs.get(i);
                // Centre-crop each frame to its cell.
                float cellAspect = cell / (bottom - top);
                int srcW = thumb.getWidth();
                int srcH = thumb.getHeight();
                Rect src;
                if ((float) srcW / srcH > cellAspect) {
                    int w = Math.max(1, (int) (srcH * cellAspect));
                    src = new Rect((srcW - w) / 2, 0, (srcW - w) / 2 + w, srcH);
                } else {
                    int h = Math.max(1, (int) (srcW / cellAspect));
                    src = new Rect(0, (srcH - h) / 2, srcW, (srcH - h) / 2 + h);
                }
                canvas.drawBitmap(thumb, src, new RectF(start + i * cell, top, start + (i + 1) * cell, bottom), null);
            }
        }
        float l = xOf(left);
        float r = xOf(right);
        canvas.drawRect(start, top, l, bottom, dimPaint);
        canvas.drawRect(r, top, end, bottom, dimPaint);
        canvas.drawRect(l, top, r, bottom, framePaint);
        canvas.drawRect(l - handleWidth, top, l, bottom, handlePaint);
        canvas.drawRect(r, top, r + handleWidth, bottom, handlePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float fraction = Math.max(0f, Math.min(1f, (event.getX() - trackLeft()) / trackWidth()));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float x = event.getX();
                float distLeft = Math.abs(x - (xOf(left) - handleWidth / 2f));
                float distRight = Math.abs(x - (xOf(right) + handleWidth / 2f));
                if (Math.min(distLeft, distRight) > 3 * handleWidth) return false;
                dragging = distLeft <= distRight ? 1 : 2;
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) listener.didStartDragging();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging == 1) {
                    left = Math.min(fraction, right - MIN_RANGE);
                    left = Math.max(0f, left);
                    if (listener != null) listener.onLeftProgressChanged(left);
                } else if (dragging == 2) {
                    right = Math.max(fraction, left + MIN_RANGE);
                    right = Math.min(1f, right);
                    if (listener != null) listener.onRightProgressChanged(right);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging != 0) {
                    dragging = 0;
                    if (listener != null) listener.didStopDragging();
                }
                return true;
            default:
                return true;
        }
    }
}
