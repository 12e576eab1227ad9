/*
 * A horizontal degree dial whose tick scale slides under a fixed pointer in the middle as the user
 * drags. exactDegrees holds the fractional position during a drag and is kept within
 * minDegrees..maxDegrees. currentDegrees is its rounded value: it is drawn as the label and
 * reported to the listener only when it changes. A drag runs down, move, then up or cancel, and
 * ends by snapping exactDegrees to currentDegrees. setCurrentDegrees and setDegreeRange change the
 * value without reporting it.
 */
package com.example.yinleme.zhuanzhuandashi.utils.plicingpictureutils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * A horizontal dial of degrees: a scale of ticks slides under a fixed pointer in the middle.
 * Dragging the scale changes the current value within the range (dragging left increases it)
 * and reports each new whole degree to the ScrollingListener.
 */
public class DegreeSeekBar extends View {
    /**
     * Ticks are drawn only at multiples of 5 degrees, and multiples of 15 get a taller tick.
     */
    private static final int MINOR_STEP = 5;
    private static final int MAJOR_STEP = 15;

    private int minDegrees = -45;
    private int maxDegrees = 45;
    private int currentDegrees = 0;
    private float exactDegrees = 0;
    private float lastX;
    private ScrollingListener scrollingListener;

    /**
     * The scale spacing is 3 dp per degree, so a density of 2 gives 6 px per degree.
     */
    private final float pxPerDegree;
    private final Paint tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DegreeSeekBar(Context context) {
        this(context, null);
    }

    public DegreeSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DegreeSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        pxPerDegree = 3 * density;
        tickPaint.setColor(Color.parseColor("#999999"));
        tickPaint.setStrokeWidth(1 * density);
        pointerPaint.setColor(Color.parseColor("#FF305C"));
        pointerPaint.setStrokeWidth(2 * density);
        textPaint.setColor(Color.parseColor("#333333"));
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11, getResources().getDisplayMetrics()));
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /** Shows degrees without reporting it; a value outside the range is ignored. */
    public void setCurrentDegrees(int degrees) {
        if (degrees < minDegrees || degrees > maxDegrees) {
            return;
        }
        currentDegrees = degrees;
        exactDegrees = degrees;
        invalidate();
    }

    public void setDegreeRange(int min, int max) {
        minDegrees = min;
        maxDegrees = max;
        // minDegrees and maxDegrees are already updated here, so the clamped value passes
        // setCurrentDegrees's range check. For example, 40 in a new range of -30..30 becomes 30.
        if (currentDegrees < min || currentDegrees > max) {
            setCurrentDegrees(Math.max(min, Math.min(max, currentDegrees)));
        }
        invalidate();
    }

    public void setScrollingListener(ScrollingListener scrollingListener) {
        this.scrollingListener = scrollingListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width follows the parent, while the preferred height is 44 dp.
        int height = Math.round(44 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerX = getWidth() / 2f;
        // ascent() is negative, so the label's baseline sits one text height below the top
        // padding.
        float textBottom = getPaddingTop() - textPaint.ascent();
        float tickBottom = getHeight() - getPaddingBottom();
        float majorTop = textBottom + (tickBottom - textBottom) * 0.2f;
        float minorTop = textBottom + (tickBottom - textBottom) * 0.5f;
        // Only the ticks that fall inside the view are drawn.
        int first = (int) Math.ceil(exactDegrees - centerX / pxPerDegree);
        int last = (int) Math.floor(exactDegrees + centerX / pxPerDegree);
        for (int degrees = Math.max(first, minDegrees); degrees <= Math.min(last, maxDegrees); degrees++) {
            // Java's % keeps the sign, so -10 % 5 is 0 and negative multiples still get ticks.
            if (degrees % MINOR_STEP != 0) {
                continue;
            }
            // A tick is offset from the pointer by its distance in degrees from exactDegrees.
            float x = centerX + (degrees - exactDegrees) * pxPerDegree;
            boolean major = degrees % MAJOR_STEP == 0;
            canvas.drawLine(x, major ? majorTop : minorTop, x, tickBottom, tickPaint);
        }
        canvas.drawLine(centerX, majorTop - 2, centerX, tickBottom, pointerPaint);
        canvas.drawText(currentDegrees + "°", centerX, textBottom, textPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    // This keeps a scrolling parent from taking over the horizontal drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                lastX = event.getX();
                if (scrollingListener != null) {
                    scrollingListener.onScrollStart();
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - lastX;
                lastX = event.getX();
                // Dragging right lowers the value. For example, dx = 12 px at 6 px per degree
                // subtracts 2 degrees before clamping.
                exactDegrees = Math.max(minDegrees, Math.min(maxDegrees, exactDegrees - dx / pxPerDegree));
                int degrees = Math.round(exactDegrees);
                // Small moves within the same whole degree only redraw and are not reported.
                if (degrees != currentDegrees) {
                    currentDegrees = degrees;
                    if (scrollingListener != null) {
                        scrollingListener.onScroll(currentDegrees);
                    }
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // This snaps the scale onto the reported whole degree so the pointer and label
                // agree after the drag.
                exactDegrees = currentDegrees;
                invalidate();
                if (scrollingListener != null) {
                    scrollingListener.onScrollEnd();
                }
                return true;
        }
        // Other actions, such as extra pointers, fall through to the default View handling.
        return super.onTouchEvent(event);
    }

    public interface ScrollingListener {
        void onScrollStart();

        void onScroll(int currentDegrees);

        void onScrollEnd();
    }
}
