package com.example.yinleme.zhuanzhuandashi.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.example.yinleme.zhuanzhuandashi.manager.SubtitlesImageView;

/**
 * A draggable, resizable sticker laid over the whole canvas. The overlay itself takes no
 * touches; the sticker inside it (a SubtitlesImageView) is dragged within the overlay and has a
 * delete handle.
 */
public class MyTuoDongImageView extends FrameLayout {
    private final SubtitlesImageView subtitlesImageView;

    public MyTuoDongImageView(Context context) {
        super(context);
        subtitlesImageView = new SubtitlesImageView(context);
    }

    /**
     * Puts the sticker in the middle of the canvas, fitted into a third of the canvas' shorter
     * side (keeping its aspect ratio).
     *
     * @param onDelete       called when the delete handle is tapped
     * @param onContentClick called when the picture is tapped
     * @param parent         the canvas this view covers
     */
    public void show(Bitmap bitmap, SubtitlesImageView.OnContentClickListener onDelete,
                     SubtitlesImageView.OnContentClickListener onContentClick, ViewGroup parent) {
        int box = Math.min(parent.getWidth(), parent.getHeight()) / 3;
        if (box <= 0) {
            box = Math.round(100 * getResources().getDisplayMetrics().density);
        }
        int width = box;
        int height = box;
        if (bitmap != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
            float scale = Math.min(box / (float) bitmap.getWidth(), box / (float) bitmap.getHeight());
            width = Math.max(1, Math.round(bitmap.getWidth() * scale));
            height = Math.max(1, Math.round(bitmap.getHeight() * scale));
        }
        subtitlesImageView.setImage(bitmap, width, height);
        subtitlesImageView.setOnDeleteListener(onDelete);
        subtitlesImageView.setOnContentClickListener(onContentClick);
        if (subtitlesImageView.getParent() == null) {
            addView(subtitlesImageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        subtitlesImageView.setShowFrame(true);
    }

    /** Hides the frame and the delete handle, e.g. before the canvas is captured. */
    public void cancelbg() {
        subtitlesImageView.setShowFrame(false);
    }
}
