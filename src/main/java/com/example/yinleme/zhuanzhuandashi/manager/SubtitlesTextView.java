/*
 * Puts a TextView with white 22 sp text and 6 dp padding inside the movable SubtitlesFrame. Delete
 * and content taps go to the listeners set here. In a two-finger gesture, startPinch records the
 * text size, and pinch sets it to that size times the factor, kept between 8 and 200 sp.
 */
package com.example.yinleme.zhuanzhuandashi.manager;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A movable text box (see {@link SubtitlesFrame}); two fingers resize the text.
 */
public class SubtitlesTextView extends SubtitlesFrame<TextView> {
    private static final float MIN_TEXT_SP = 8f;
    private static final float MAX_TEXT_SP = 200f;

    private OnContentClickListener onDeleteListener;
    private OnContentClickListener onContentClickListener;
    private float startTextSize;

    public SubtitlesTextView(Context context) {
        super(context, new TextView(context));
        content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        content.setTextColor(Color.WHITE);
        int pad = Math.round(6 * getResources().getDisplayMetrics().density);
        content.setPadding(pad, pad, pad, pad);
    }

    public TextView getTextView() {
        return content;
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
        // getTextSize returns px, so the start size and the bounds in pinch are all in px.
        startTextSize = content.getTextSize();
    }

    @Override
    void pinch(float scale) {
        float min = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SP, getResources().getDisplayMetrics());
        float max = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MAX_TEXT_SP, getResources().getDisplayMetrics());
        float size = startTextSize * scale;
        size = Math.max(min, Math.min(max, size));
        // The size is set in px because it is already converted; setting it in sp would scale it
        // by the density a second time. Example at a scaled density of 2: 22 sp is 44 px, and a
        // factor of 3 gives 132 px, inside 16..400 px.
        content.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    public interface OnContentClickListener {
        void onClick(SubtitlesTextView container, TextView textView);
    }
}
