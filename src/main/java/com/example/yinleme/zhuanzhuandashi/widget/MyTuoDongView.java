package com.example.yinleme.zhuanzhuandashi.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.example.yinleme.zhuanzhuandashi.manager.SubtitlesTextView;

/**
 * A draggable text box laid over the whole canvas. The overlay itself takes no touches; the box
 * inside it (a SubtitlesTextView) is dragged within the overlay and has a delete handle.
 */
public class MyTuoDongView extends FrameLayout {
    private final SubtitlesTextView subtitlesTextView;

    public MyTuoDongView(Context context) {
        super(context);
        subtitlesTextView = new SubtitlesTextView(context);
    }

    /**
     * Puts the text box in the middle of the canvas.
     *
     * @param onDelete       called when the delete handle is tapped
     * @param onContentClick called when the text is tapped
     * @param parent         the canvas this view covers; long text wraps at its width
     */
    public void show(String text, int color, SubtitlesTextView.OnContentClickListener onDelete,
                     SubtitlesTextView.OnContentClickListener onContentClick, ViewGroup parent) {
        TextView textView = subtitlesTextView.getTextView();
        textView.setText(text);
        textView.setTextColor(color);
        int maxWidth = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight()
                - textView.getPaddingLeft() - textView.getPaddingRight();
        if (maxWidth > 0) {
            textView.setMaxWidth(maxWidth);
        }
        subtitlesTextView.setOnDeleteListener(onDelete);
        subtitlesTextView.setOnContentClickListener(onContentClick);
        if (subtitlesTextView.getParent() == null) {
            addView(subtitlesTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        subtitlesTextView.setShowFrame(true);
    }

    public void setTextViewText(String text) {
        subtitlesTextView.getTextView().setText(text);
    }

    public void setTextColor(int color) {
        subtitlesTextView.getTextView().setTextColor(color);
    }

    public int getTextColor() {
        return subtitlesTextView.getTextView().getCurrentTextColor();
    }

    public TextView getTextView() {
        return subtitlesTextView.getTextView();
    }

    /** Hides the frame and the delete handle, e.g. before the canvas is captured. */
    public void cancelbg() {
        subtitlesTextView.setShowFrame(false);
    }
}
