package com.example.yinleme.zhuanzhuandashi.manager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A movable text box: the text, a frame around it while it is being edited and a delete handle
 * on its top-right corner. One finger drags the box inside its parent, two fingers resize the
 * text, a tap on the text reports a content click and the handle reports a delete.
 */
public class SubtitlesTextView extends FrameLayout {
    private static final float MIN_TEXT_SP = 8f;
    private static final float MAX_TEXT_SP = 200f;

    private final TextView textView;
    private final View deleteView;
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int handleSize;
    private final int touchSlop;
    private boolean showFrame = true;
    private OnContentClickListener onDeleteListener;
    private OnContentClickListener onContentClickListener;

    private float lastRawX, lastRawY;
    private float downRawX, downRawY;
    private boolean moved;
    private float startDistance;
    private float startTextSize;

    public SubtitlesTextView(Context context) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        handleSize = Math.round(22 * density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setWillNotDraw(false);

        textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        textView.setTextColor(Color.WHITE);
        int pad = Math.round(6 * density);
        textView.setPadding(pad, pad, pad, pad);
        LayoutParams textParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textParams.setMargins(handleSize / 2, handleSize / 2, handleSize / 2, handleSize / 2);
        addView(textView, textParams);

        deleteView = new DeleteHandleView(context);
        LayoutParams handleParams = new LayoutParams(handleSize, handleSize, Gravity.TOP | Gravity.END);
        addView(deleteView, handleParams);
        deleteView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onDeleteListener != null) {
                    onDeleteListener.onClick(SubtitlesTextView.this, textView);
                }
            }
        });

        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(1.5f * density);
        framePaint.setColor(Color.WHITE);
        framePaint.setShadowLayer(1.5f * density, 0, 0, Color.GRAY);
    }

    public TextView getTextView() {
        return textView;
    }

    public void setOnDeleteListener(OnContentClickListener listener) {
        onDeleteListener = listener;
    }

    public void setOnContentClickListener(OnContentClickListener listener) {
        onContentClickListener = listener;
    }

    /** Shows or hides the frame and the delete handle. */
    public void setShowFrame(boolean show) {
        showFrame = show;
        deleteView.setVisibility(show ? VISIBLE : GONE);
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (showFrame) {
            canvas.drawRect(textView.getLeft(), textView.getTop(), textView.getRight(), textView.getBottom(), framePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                downRawX = lastRawX = event.getRawX();
                downRawY = lastRawY = event.getRawY();
                moved = false;
                setShowFrame(true);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2) {
                    startDistance = distance(event);
                    startTextSize = textView.getTextSize();
                    moved = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() >= 2) {
                    if (startDistance > 0) {
                        float min = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SP, getResources().getDisplayMetrics());
                        float max = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MAX_TEXT_SP, getResources().getDisplayMetrics());
                        float size = startTextSize * distance(event) / startDistance;
                        size = Math.max(min, Math.min(max, size));
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
                    }
                } else {
                    float rawX = event.getRawX();
                    float rawY = event.getRawY();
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
                lastRawX = event.getRawX() + event.getX(remaining) - event.getX(0);
                lastRawY = event.getRawY() + event.getY(remaining) - event.getY(0);
                startDistance = 0;
                break;
            case MotionEvent.ACTION_UP:
                if (!moved && onContentClickListener != null) {
                    onContentClickListener.onClick(this, textView);
                }
                break;
        }
        return true;
    }

    /** Moves the box, keeping it inside its parent. */
    private void moveBy(float dx, float dy) {
        View parent = (View) getParent();
        float x = getX() + dx;
        float y = getY() + dy;
        x = Math.max(0, Math.min(x, parent.getWidth() - getWidth()));
        y = Math.max(0, Math.min(y, parent.getHeight() - getHeight()));
        setX(x);
        setY(y);
    }

    private static float distance(MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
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

    public interface OnContentClickListener {
        void onClick(SubtitlesTextView container, TextView textView);
    }
}
