/*
 * Draws ruler marks over a SeekBar's track after the standard drawing. rulerCount marks sit at
 * equal steps across the width between the paddings. Each is rulerWidth px wide and 10 dp tall,
 * centred vertically. A mark that overlaps the thumb's horizontal span is skipped unless
 * showTopOfThumb is set. Each setter stores its value and calls invalidate so the next draw uses
 * it.
 */
package com.example.yinleme.zhuanzhuandashi.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;

/**
 * A SeekBar with ruler marks on its track: rulerCount marks cut the track into rulerCount + 1
 * equal parts. Marks the thumb covers are skipped unless showTopOfThumb is set.
 */
public class RulerSeekBar extends AppCompatSeekBar {
    /**
     * The default of 4 marks splits the track into 5 equal parts; 0 or less draws none.
     */
    private int rulerCount = 4;
    /**
     * Mark width in px; the mark is centred on its computed position.
     */
    private int rulerWidth = 2;
    private boolean showTopOfThumb = false;
    private final Paint rulerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect thumbRect = new Rect();

    public RulerSeekBar(Context context) {
        this(context, null);
    }

    public RulerSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        rulerPaint.setColor(Color.WHITE);
    }

    /**
     * Sets the same default colour as the two-argument constructor, because this one does not pass
     * through it.
     */
    public RulerSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        rulerPaint.setColor(Color.WHITE);
    }

    public void setRulerCount(int rulerCount) {
        this.rulerCount = rulerCount;
        invalidate();
    }

    public void setRulerColor(int rulerColor) {
        rulerPaint.setColor(rulerColor);
        invalidate();
    }

    public void setRulerWidth(int rulerWidth) {
        this.rulerWidth = rulerWidth;
        invalidate();
    }

    public void setShowTopOfThumb(boolean showTopOfThumb) {
        this.showTopOfThumb = showTopOfThumb;
        invalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int trackLeft = getPaddingLeft();
        int trackWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        if (trackWidth <= 0 || rulerCount <= 0) {
            return;
        }
        // The marks stand across the track, centred on it.
        float markHeight = 10 * getResources().getDisplayMetrics().density;
        // Vertical centre of the area between top and bottom padding; at density 3 a mark is 30 px
        // tall around it.
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        Drawable thumb = getThumb();
        if (thumb != null) {
            // The thumb's bounds are relative to the padded track, and the SeekBar shifts them by
            // paddingLeft minus the thumb offset when drawing. The same shift turns them into view
            // coordinates for the overlap test.
            thumbRect.set(thumb.getBounds());
            thumbRect.offset(getPaddingLeft() - getThumbOffset(), getPaddingTop());
        } else {
            // With no thumb the rect is empty at 0, so a mark is skipped only if it spans x = 0.
            thumbRect.setEmpty();
        }
        for (int i = 1; i <= rulerCount; i++) {
            // Example: paddingLeft 10, trackWidth 500, rulerCount 4 gives x = 110, 210, 310, 410.
            // The float division keeps fractions for widths that do not divide evenly.
            float x = trackLeft + trackWidth * i / (float) (rulerCount + 1);
            float left = x - rulerWidth / 2f;
            float right = left + rulerWidth;
            // The comparison includes equal edges, so a mark that only touches the thumb is
            // skipped as well.
            if (!showTopOfThumb && right >= thumbRect.left && left <= thumbRect.right) {
                continue;
            }
            canvas.drawRect(left, centerY - markHeight / 2f, right, centerY + markHeight / 2f, rulerPaint);
        }
    }
}
