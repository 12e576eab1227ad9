/*
 * Image view that the user moves with one finger and resizes with a two-finger pinch by calling
 * layout() directly on each move event. mCurStatus carries the gesture phase between events: a
 * one-finger DOWN enables dragging, and pinch moves use it to tell the first move from later ones.
 * setBackground stores the bitmap's width-to-height ratio, which the pinch uses to resize height
 * in proportion, and computes a centred box for the bitmap. A toast is shown for every touch
 * event.
 */
package com.example.yinleme.zhuanzhuandashi.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.example.yinleme.zhuanzhuandashi.utils.MyToastUtils;

public class TestImageView extends AppCompatImageView {
    /**
     * Distance between the first two pointers on the previous pinch move.
     */
    private double mLastDistance;
    private Context mContext;
    private Drawable mZoomDrawable;
    private Paint mZoomPaint;
    /**
     * Width over height of the bitmap given to setBackground; 0 means not set yet.
     */
    private float mRation_WH = 0;
    /**
     * Last finger position in view coordinates, used to compute drag offsets.
     */
    private float mLastX=0;
    private float mLastY=0;
    /**
     * Box the bitmap would take when scaled to fit the view width and centred, filled by
     * setBackground.
     */
    private Rect mZoomDrawableRect = new Rect();

    public TestImageView(Context context) {
        this(context, null);
    }

    public TestImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TestImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        mZoomPaint = new Paint();
        mZoomPaint.setAntiAlias(true);
        mZoomPaint.setColor(Color.BLACK);
        mZoomPaint.setStyle(Paint.Style.FILL);
        mZoomPaint.setTextSize((float) 35.00);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * setBackground does its work only on the first call.
     */
    private boolean isFirst = true;
    private int SINGALDOWN = 1;
    private int MUTILDOWM = 2;
    private int MUTILMOVE = 3;
    /**
     * 0 means idle, SINGALDOWN follows a one-finger DOWN, MUTILMOVE a pinch move; after a pinch,
     * single-finger moves do nothing until the next DOWN.
     */
    private int mCurStatus = 0;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        MyToastUtils.showToast("onTouchEvent");
        float mNewX = 0;
        float mNewY = 0;
        if (event.getPointerCount() != 1) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    // Read before mCurStatus is overwritten, so it is true only if the previous
                    // event was also a pinch move.
                    boolean pinching = mCurStatus == MUTILMOVE;
                    mCurStatus = MUTILMOVE;
                    // Only pointers 0 and 1 are used; a third finger is ignored.
                    float mLastX0 = event.getX(0);
                    float mLastY0 = event.getY(0);
                    float mLastX1 = event.getX(1);
                    float mLastY1 = event.getY(1);
                    mNewX = mLastX0-mLastX1;
                    mNewY = mLastY0-mLastY1;
                    // Euclidean distance, for example dx 30 and dy 40 give 50.
                    double sqrt = Math.sqrt(Math.pow(mNewX, 2) + Math.pow(mNewY, 2));
                    // mLastDistance holds the previous finger distance, so growth enlarges the view
                    // and shrinking reduces it, 10 px per side per event. The first move of a
                    // pinch only records the distance, so it is not compared with the last pinch.
                    // mRation_WH is width over height, so height changes by the same ratio. It
                    // stays 0 until setBackground runs; until then the view's own shape gives it.
                    float ratio = mRation_WH != 0 ? mRation_WH : (float) getWidth()/getHeight();
                    if (pinching && mLastDistance<sqrt){
                        // Growth stops once width reaches twice the screen width, e.g. 2160 px on
                        // a 1080 px screen; each event widens the view by 20 px.
                        if (this.getWidth()<mContext.getResources().getDisplayMetrics().widthPixels*2){
                            int x = 10;
                            // For a 2:1 image, x=10 gives y=5.
                            int y = (int) (x/ratio);
                            // Bounds set through layout() are not stored in layout params, so a
                            // later layout pass of the parent can replace them.
                            layout(this.getLeft()-x,this.getTop()-y,this.getRight()+x,this.getBottom()+y);
                        }
                    }else if (pinching){
                        // Shrinking stops at a third of the screen width, e.g. 360 px on a 1080 px
                        // screen.
                        if (this.getWidth()>mContext.getResources().getDisplayMetrics().widthPixels/3){
                            int x = 10;
                            int y = (int) (x/ratio);
                            layout(this.getLeft()+x,this.getTop()+y,this.getRight()-x,this.getBottom()-y);
                        }
                    }
                    // Stored on every pinch move, including the first, so the next move compares
                    // against it.
                    mLastDistance = sqrt;
                    break;
                case MotionEvent.ACTION_UP:
                    mCurStatus = 0;
                    break;
            }
        } else {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mCurStatus = SINGALDOWN;
                    mLastX = event.getX();
                    mLastY = event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (mCurStatus==SINGALDOWN){
                        float x = event.getX();
                        float y = event.getY();
                        // Offsets are truncated to whole pixels.
                        int offsetX = (int) (x-mLastX);
                        int offsetY = (int) (y-mLastY);
                        int width = this.getRight()-this.getLeft();
                        int height = this.getBottom()-this.getTop();
                        int left = this.getLeft();
                        int top = this.getTop();
                        // Moves of 10 px or less on both axes are ignored, and the last point is
                        // kept, so small jitter accumulates until it passes the threshold. The
                        // point is kept in view coordinates, so after the view moves by the
                        // offset the finger's point is the event's less that offset.
                        if (Math.abs(offsetX)>10 || Math.abs(offsetY)>10){
                            // Right and bottom shift by the same offset, so width and height stay
                            // unchanged.
                            int r = left+offsetX+width;
                            int b = top+offsetY+height;
                            left += offsetX;
                            top += offsetY;
                            mLastX = event.getX()-offsetX;
                            mLastY = event.getY()-offsetY;
                            layout(left,top,r,b);
                        }
                    }
                    break;
            }
        }
        // Returning true consumes every event, so the whole gesture keeps arriving here.
        return true;
    }

    /**
     * Sets the image only; unlike setBackground, it leaves the stored ratio unchanged.
     */
    public void setImageBitMap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
    }

    /**
     * An overload taking a Bitmap, not View's Drawable version, so the view's background is not
     * changed. The view should already be laid out, since a width of 0 gives a zero-width box.
     * Example: view 1080x1920, bitmap 400x200, density 2 gives width 800, height 400, box 140,760
     * to 940,1160.
     */
    public void setBackground(Bitmap resourceBitmap) {
        if (isFirst) {
            mRation_WH = (float) resourceBitmap.getWidth() / resourceBitmap.getHeight();
            int widthBitmap = dip2px(mContext, resourceBitmap.getWidth());
            int widthBitmap_1 = Math.min(getWidth(), widthBitmap);// 防止背景位图大小超过当前视图
            //1、计算出缩放后包含背景位图的矩形框大小
            int left_bitmap = 0;
            int top_bitmap = 0;
            int right_bitmap = 0;
            int bottom_bitmap = 0;
            int widthBitmap_2 = (int) (widthBitmap_1 / mRation_WH);
            left_bitmap = (getWidth() - widthBitmap_1) / 2;
            top_bitmap = (getHeight() - widthBitmap_2) / 2;
            right_bitmap = left_bitmap + widthBitmap_1;
            bottom_bitmap = top_bitmap + widthBitmap_2;
            mZoomDrawableRect.set(left_bitmap, top_bitmap, right_bitmap,
                    bottom_bitmap);
            isFirst = false;
        }
    }
    /**
     * Converts dip to pixels by screen density, adding 0.5 to round: 100 dip at density 2.75 gives
     * 275.5, truncated to 275.
     */
    public int dip2px(Context context, int dip) {
        // 缩放因子
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dip * scale + 0.5f);
    }
}
