package com.example.yinleme.zhuanzhuandashi.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * A movable sticker: the picture, a frame around it while it is being edited and a delete handle
 * on its top-right corner. One finger drags the sticker inside its parent, two fingers resize the
 * picture (keeping its aspect ratio), a tap on the picture reports a content click and the handle
 * reports a delete.
 */
public class SubtitlesImageView extends FrameLayout {
    private static final float MIN_SIDE_DP = 24f;

    private final ImageView imageView;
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
    private int startWidth;
    private int startHeight;

    public SubtitlesImageView(Context context) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        handleSize = Math.round(22 * density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setWillNotDraw(false);

        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        LayoutParams imageParams = new LayoutParams(handleSize, handleSize);
        imageParams.setMargins(handleSize / 2, handleSize / 2, handleSize / 2, handleSize / 2);
        addView(imageView, imageParams);

        deleteView = new DeleteHandleView(context);
        LayoutParams handleParams = new LayoutParams(handleSize, handleSize, Gravity.TOP | Gravity.END);
        addView(deleteView, handleParams);
        deleteView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onDeleteListener != null) {
                    onDeleteListener.onClick(SubtitlesImageView.this, imageView);
                }
            }
        });

        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(1.5f * density);
        framePaint.setColor(Color.WHITE);
        framePaint.setShadowLayer(1.5f * density, 0, 0, Color.GRAY);
    }

    /** Shows the picture at the given size in px. */
    public void setImage(Bitmap bitmap, int width, int height) {
        imageView.setImageBitmap(bitmap);
        setImageSize(width, height);
    }

    private void setImageSize(int width, int height) {
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        params.width = width;
        params.height = height;
        imageView.setLayoutParams(params);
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
            canvas.drawRect(imageView.getLeft(), imageView.getTop(), imageView.getRight(), imageView.getBottom(), framePaint);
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
                    startWidth = imageView.getWidth();
                    startHeight = imageView.getHeight();
                    moved = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() >= 2) {
                    if (startDistance > 0 && startWidth > 0 && startHeight > 0) {
                        // The scale is bounded so that the short side stays usable and the long
                        // side stays within the parent.
                        View parent = (View) getParent();
                        float minSide = MIN_SIDE_DP * getResources().getDisplayMetrics().density;
                        float scale = distance(event) / startDistance;
                        scale = Math.max(scale, minSide / Math.min(startWidth, startHeight));
                        scale = Math.min(scale, Math.max(parent.getWidth(), parent.getHeight()) / (float) Math.max(startWidth, startHeight));
                        setImageSize(Math.round(startWidth * scale), Math.round(startHeight * scale));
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
                    onContentClickListener.onClick(this, imageView);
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
        void onClick(SubtitlesImageView container, ImageView imageView);
    }
}
