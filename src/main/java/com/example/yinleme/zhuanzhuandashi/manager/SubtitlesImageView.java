/*
 * Puts an ImageView inside the movable SubtitlesFrame and answers its callbacks. Delete and
 * content taps go to the listeners set here. In a two-finger gesture, startPinch records the
 * picture's current size, and pinch then resizes the picture by a factor of that size. The factor
 * is clamped between a minimum short side and the parent's longer side.
 */
package com.example.yinleme.zhuanzhuandashi.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * A movable sticker (see {@link SubtitlesFrame}); two fingers resize the picture, keeping its
 * aspect ratio.
 */
public class SubtitlesImageView extends SubtitlesFrame<ImageView> {
    private static final float MIN_SIDE_DP = 24f;

    private OnContentClickListener onDeleteListener;
    private OnContentClickListener onContentClickListener;
    /**
     * Picture size in px when the gesture began. It is 0 until the view is laid out, and then
     * pinch does nothing.
     */
    private int startWidth;
    private int startHeight;

    public SubtitlesImageView(Context context) {
        super(context, new ImageView(context));
        content.setScaleType(ImageView.ScaleType.FIT_XY);
        // Until setImage gives a real size, the picture is a square of handleSize px.
        setImageSize(handleSize, handleSize);
    }

    /** Shows the picture at the given size in px. */
    public void setImage(Bitmap bitmap, int width, int height) {
        content.setImageBitmap(bitmap);
        setImageSize(width, height);
    }

    /**
     * Only the width and height of the ImageView's current layout params change, and
     * setLayoutParams requests a new layout.
     */
    private void setImageSize(int width, int height) {
        ViewGroup.LayoutParams params = content.getLayoutParams();
        params.width = width;
        params.height = height;
        content.setLayoutParams(params);
    }

    public void setOnDeleteListener(OnContentClickListener listener) {
        onDeleteListener = listener;
    }

    public void setOnContentClickListener(OnContentClickListener listener) {
        onContentClickListener = listener;
    }

    @Override
    void onDelete() {
        if (onDeleteListener != null) {
            onDeleteListener.onClick(this, content);
        }
    }

    @Override
    void onContentClick() {
        if (onContentClickListener != null) {
            onContentClickListener.onClick(this, content);
        }
    }

    @Override
    void startPinch() {
        startWidth = content.getWidth();
        startHeight = content.getHeight();
    }

    @Override
    void pinch(float scale) {
        if (startWidth > 0 && startHeight > 0) {
            // The scale is bounded so that the short side stays usable and the long side stays
            // within the parent.
            View parent = (View) getParent();
            float minSide = MIN_SIDE_DP * getResources().getDisplayMetrics().density;
            // Example at density 2: minSide is 48 px. Starting from 200 x 100 px in a 1080 x 1920
            // parent, the scale is held in 0.48..9.6, so 0.3 becomes 0.48 and the picture becomes
            // 96 x 48. The upper bound is applied last, so it wins when the two bounds cross.
            scale = Math.max(scale, minSide / Math.min(startWidth, startHeight));
            scale = Math.min(scale, Math.max(parent.getWidth(), parent.getHeight()) / (float) Math.max(startWidth, startHeight));
            setImageSize(Math.round(startWidth * scale), Math.round(startHeight * scale));
        }
    }

    public interface OnContentClickListener {
        void onClick(SubtitlesImageView container, ImageView imageView);
    }
}
