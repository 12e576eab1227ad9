/*
 * Wraps a content view in a FrameLayout that draws a stroke around it and puts a delete handle on
 * its top-right corner. It turns touches into drag, pinch, tap and delete callbacks for
 * subclasses. The content gets a margin of half the handle size on every side, so the handle's
 * centre sits on the content's corner. onTouchEvent tracks raw screen coordinates, so the frame's
 * own movement does not disturb the drag. A second finger switches to pinching, and a touch counts
 * as a tap only if it never passed the slop and never pinched.
 */
package com.example.yinleme.zhuanzhuandashi.manager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * What the movable text box and the movable sticker share: their content, a frame around it while
 * it is being edited and a delete handle on its top-right corner. One finger drags the frame inside
 * its parent, two fingers pinch the content, a tap on it is a content click and the handle a delete.
 */
abstract class SubtitlesFrame<V extends View> extends FrameLayout {
    protected final V content;
    protected final int handleSize;
    private final View deleteView;
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int touchSlop;
    /**
     * Starts true, so a new box shows its frame until setShowFrame(false) is called.
     */
    private boolean showFrame = true;

    private float lastRawX, lastRawY;
    private float downRawX, downRawY;
    /**
     * Set once the touch passes the slop or a pinch starts; cleared on each new down.
     */
    private boolean moved;
    private float startDistance;

    SubtitlesFrame(Context context, V content) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        // The handle is 22 dp, e.g. 66 px at density 3.
        handleSize = Math.round(22 * density);
        // Finger travel up to the system touch slop still counts as a tap.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setWillNotDraw(false);

        this.content = content;
        LayoutParams contentParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        contentParams.setMargins(handleSize / 2, handleSize / 2, handleSize / 2, handleSize / 2);
        addView(content, contentParams);

        deleteView = new DeleteHandleView(context);
        LayoutParams handleParams = new LayoutParams(handleSize, handleSize, Gravity.TOP | Gravity.END);
        addView(deleteView, handleParams);
        // The handle takes its own clicks, so a tap on it reaches onDelete and never the frame's
        // onTouchEvent.
        deleteView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onDelete();
            }
        });

        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(1.5f * density);
        framePaint.setColor(Color.WHITE);
        framePaint.setShadowLayer(1.5f * density, 0, 0, Color.GRAY);
    }

    /** The delete handle was tapped. */
    abstract void onDelete();

    /** The content was tapped without a drag. */
    abstract void onContentClick();

    /** A two-finger pinch starts. */
    abstract void startPinch();

    /** The pinch has reached scale times its starting spread. */
    abstract void pinch(float scale);

    /** Shows or hides the frame and the delete handle. */
    public void setShowFrame(boolean show) {
        showFrame = show;
        deleteView.setVisibility(show ? VISIBLE : GONE);
        // Redraws so that dispatchDraw adds or drops the stroke at once.
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (showFrame) {
            // Drawn after the children, so the stroke lies over the content's edges, using the
            // content's bounds inside the margins.
            canvas.drawRect(content.getLeft(), content.getTop(), content.getRight(), content.getBottom(), framePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps parents such as a scroll view from taking over the gesture.
                getParent().requestDisallowInterceptTouchEvent(true);
                // Raw coordinates are screen positions; local ones would shift as this view moves
                // under the finger, so each step would feed into the next.
                downRawX = lastRawX = event.getRawX();
                downRawY = lastRawY = event.getRawY();
                moved = false;
                setShowFrame(true);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the second finger starts a pinch; a third leaves the starting spread as it
                // was.
                if (event.getPointerCount() == 2) {
                    startDistance = distance(event);
                    startPinch();
                    // A pinch never counts as a tap, even if the fingers barely move.
                    moved = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() >= 2) {
                    // Scale is the current spread over the starting one, e.g. 300 px now over 200
                    // px at the start gives 1.5. startDistance is 0 after a finger lifts or if
                    // both fingers landed on one spot, and that case skips the division.
                    if (startDistance > 0) {
                        pinch(distance(event) / startDistance);
                    }
                } else {
                    float rawX = event.getRawX();
                    float rawY = event.getRawY();
                    // While inside the slop, lastRaw still advances, so the travel used up inside
                    // the slop is never applied to the frame.
                    if (Math.abs(rawX - downRawX) > touchSlop || Math.abs(rawY - downRawY) > touchSlop) {
                        moved = true;
                    }
                    if (moved) {
                        moveBy(rawX - lastRawX, rawY - lastRawY);
                    }
                    lastRawX = rawX;
                    lastRawY = rawY;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger left on the screen carries on dragging from where it is.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                // getRawX is the screen point of pointer 0, so adding the remaining pointer's
                // local offset from pointer 0 gives its screen point, e.g. raw 500 with pointer 0
                // at local 100 and pointer 1 at local 40 gives 440.
                lastRawX = event.getRawX() + event.getX(remaining) - event.getX(0);
                lastRawY = event.getRawY() + event.getY(remaining) - event.getY(0);
                // Stops further pinch steps until a new second finger lands.
                startDistance = 0;
                break;
            case MotionEvent.ACTION_UP:
                // A drag or pinch anywhere in the gesture cancels the tap.
                if (!moved) {
                    onContentClick();
                }
                break;
        }
        // Every event is consumed, so the frame keeps the whole gesture.
        return true;
    }

    /** Moves the frame, keeping it inside its parent. */
    private void moveBy(float dx, float dy) {
        View parent = (View) getParent();
        float x = getX() + dx;
        float y = getY() + dy;
        // Clamps x to the range from 0 to parent width minus own width, e.g. a parent of 1080 and
        // a frame of 300 gives 0 to 780. If the frame is wider than the parent, the upper bound is
        // negative and max pins x to 0.
        x = Math.max(0, Math.min(x, parent.getWidth() - getWidth()));
        y = Math.max(0, Math.min(y, parent.getHeight() - getHeight()));
        setX(x);
        setY(y);
    }

    private static float distance(MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        // Spread of pointers 0 and 1 only, e.g. 3 px and 4 px apart gives 5.
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /** The round delete handle: a red disc with a white cross. */
    private static class DeleteHandleView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        DeleteHandleView(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The radius comes from the shorter side, so the disc fits a non-square view. For a 66
            // px handle, r is 33, each cross arm reaches 13.2 px from the centre and the stroke is
            // 8.25 px thick.
            float r = Math.min(getWidth(), getHeight()) / 2f;
            float cx = getWidth() / 2f;
            float cy = getHeight() / 2f;
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.parseColor("#FF305C"));
            canvas.drawCircle(cx, cy, r, paint);
            paint.setColor(Color.WHITE);
            paint.setStrokeWidth(r / 4);
            paint.setStrokeCap(Paint.Cap.ROUND);
            float d = r * 0.4f;
            canvas.drawLine(cx - d, cy - d, cx + d, cy + d, paint);
            canvas.drawLine(cx - d, cy + d, cx + d, cy - d, paint);
        }
    }
}
