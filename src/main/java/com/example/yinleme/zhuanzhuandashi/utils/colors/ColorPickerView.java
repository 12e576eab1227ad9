/*
 * Keeps one colour as hue, saturation, value and alpha, and lets touch edit it through up to three
 * regions: a saturation/value square, a hue bar to its right and an optional opacity bar below.
 * onMeasure makes the square as tall as it is wide, and updateRects derives all three rectangles
 * and the hue gradient from the current size. Each draw and each touch-down calls updateRects
 * first, so painting and hit testing share one layout. A touch-down picks a region that fixes
 * `tracking` for the gesture, and trackTo maps each position onto that component, redraws and
 * reports the colour.
 */
package com.example.yinleme.zhuanzhuandashi.utils.colors;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A colour picker: a saturation/brightness square, a hue bar on its right and, when enabled, an
 * opacity bar below. Every change made by touch is reported to the OnColorChangedListener.
 */
public class ColorPickerView extends View {
    /**
     * Identifies the region the current gesture edits; it is fixed on ACTION_DOWN and cleared on
     * up or cancel, so a drag that wanders out of its region keeps changing the same component.
     */
    private static final int TRACK_NONE = 0;
    private static final int TRACK_SV = 1;
    private static final int TRACK_HUE = 2;
    private static final int TRACK_ALPHA = 3;

    /**
     * Pixel sizes derived once from dp values; at density 2 the hue bar is 48 px wide, the opacity
     * bar 48 px tall and the gap between parts 20 px.
     */
    private final float density;
    private final float hueBarWidth;
    private final float alphaBarHeight;
    private final float spacing;

    /**
     * View-coordinate rectangles rewritten by updateRects; alphaRect is set even while the opacity
     * bar is hidden, but drawing and hit testing use it only when showAlphaPanel is true.
     */
    private final RectF svRect = new RectF();
    private final RectF hueRect = new RectF();
    private final RectF alphaRect = new RectF();

    private final Paint svPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint huePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint alphaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint checkerPaint = new Paint();
    private final Paint trackerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    // The current colour as hue (0..360), saturation and value (0..1) and alpha (0..255).
    private float hue = 0f;
    private float sat = 0f;
    /**
     * With hue 0, sat 0 and val 1 the starting colour is opaque white.
     */
    private float val = 1f;
    private int alpha = 0xff;

    private boolean showAlphaPanel = false;
    private int tracking = TRACK_NONE;
    private OnColorChangedListener listener;

    public ColorPickerView(Context context) {
        this(context, null);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = getResources().getDisplayMetrics().density;
        hueBarWidth = 24 * density;
        alphaBarHeight = 24 * density;
        spacing = 10 * density;
        trackerPaint.setStyle(Paint.Style.STROKE);
        trackerPaint.setStrokeWidth(2 * density);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(1 * density);
        borderPaint.setColor(Color.parseColor("#CCCCCC"));
        // Software drawing keeps the composed shader of the square the same on every device.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * Hiding the bar forces alpha back to fully opaque, so the reported colour carries no
     * transparency the user can no longer change; requestLayout is needed because onMeasure counts
     * the bar's height only while it is shown.
     */
    public void setAlphaSliderVisible(boolean visible) {
        if (showAlphaPanel != visible) {
            showAlphaPanel = visible;
            if (!visible) {
                alpha = 0xff;
            }
            requestLayout();
            invalidate();
        }
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Builds the ARGB int from the stored components; hue 0, sat 1, val 1 and alpha 255 give
     * 0xffff0000.
     */
    private int currentColor() {
        return Color.HSVToColor(alpha, new float[]{hue, sat, val});
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Without a width constraint the view asks for 260 dp. At width 520 px, density 2 and no
        // padding the square is 520 - 48 - 20 = 452 px, so the height is 452 px, or 452 + 20 + 48
        // = 520 px with the opacity bar; resolveSize lets an exact or at-most parent height
        // override this.
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? Math.round(260 * density) : MeasureSpec.getSize(widthMeasureSpec);
        // The square is as tall as it is wide.
        float square = width - getPaddingLeft() - getPaddingRight() - hueBarWidth - spacing;
        float height = square + getPaddingTop() + getPaddingBottom() + (showAlphaPanel ? spacing + alphaBarHeight : 0);
        setMeasuredDimension(width, resolveSize(Math.round(height), heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateRects();
    }

    private void updateRects() {
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        float svBottom = showAlphaPanel ? bottom - alphaBarHeight - spacing : bottom;
        // The square and hue bar share a bottom edge, raised above the opacity bar and its gap
        // when that bar is shown.
        svRect.set(left, top, right - hueBarWidth - spacing, svBottom);
        hueRect.set(right - hueBarWidth, top, right, svBottom);
        alphaRect.set(left, bottom - alphaBarHeight, right, bottom);
        // Seven stops run red to red through the colour wheel from top to bottom, matching hue 0
        // at the top and 360 at the bottom as drawHuePanel and trackTo use it.
        huePaint.setShader(new LinearGradient(0, hueRect.top, 0, hueRect.bottom,
                new int[]{0xffff0000, 0xffffff00, 0xff00ff00, 0xff00ffff, 0xff0000ff, 0xffff00ff, 0xffff0000},
                null, Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Refreshing here picks up a changed showAlphaPanel before the next size change; if the
        // view is too narrow to leave room beside the hue bar and gap, nothing is drawn.
        updateRects();
        if (svRect.width() <= 0 || svRect.height() <= 0) {
            return;
        }
        drawSvPanel(canvas);
        drawHuePanel(canvas);
        if (showAlphaPanel) {
            drawAlphaPanel(canvas);
        }
    }

    private void drawSvPanel(Canvas canvas) {
        int hueColor = Color.HSVToColor(new float[]{hue, 1f, 1f});
        Shader valShader = new LinearGradient(0, svRect.top, 0, svRect.bottom, Color.WHITE, Color.BLACK, Shader.TileMode.CLAMP);
        Shader satShader = new LinearGradient(svRect.left, 0, svRect.right, 0, Color.WHITE, hueColor, Shader.TileMode.CLAMP);
        // Multiplying the vertical white-to-black gradient by the horizontal white-to-hue gradient
        // gives each point the colour for sat = x fraction and val = 1 - y fraction: white at top
        // left, the pure hue at top right, black along the bottom.
        svPaint.setShader(new ComposeShader(valShader, satShader, PorterDuff.Mode.MULTIPLY));
        canvas.drawRect(svRect, svPaint);
        canvas.drawRect(svRect, borderPaint);

        // Inverts the mapping in trackTo, so val 1 sits at the top; the black ring outside a white
        // ring stays visible on light and dark colours.
        float x = svRect.left + sat * svRect.width();
        float y = svRect.top + (1f - val) * svRect.height();
        float r = 6 * density;
        trackerPaint.setColor(Color.BLACK);
        canvas.drawCircle(x, y, r + density, trackerPaint);
        trackerPaint.setColor(Color.WHITE);
        canvas.drawCircle(x, y, r - density, trackerPaint);
    }

    private void drawHuePanel(Canvas canvas) {
        canvas.drawRect(hueRect, huePaint);
        canvas.drawRect(hueRect, borderPaint);
        // Hue 180 places the marker halfway down the bar.
        float y = hueRect.top + hue / 360f * hueRect.height();
        trackerPaint.setColor(Color.WHITE);
        canvas.drawRect(hueRect.left - 2 * density, y - 2 * density, hueRect.right + 2 * density, y + 2 * density, trackerPaint);
    }

    private void drawAlphaPanel(Canvas canvas) {
        // A checkerboard under the bar shows how transparent the colour is.
        float cell = 6 * density;
        canvas.save();
        // The clip trims the last row and column of cells that overrun the bar's edges.
        canvas.clipRect(alphaRect);
        int row = 0;
        for (float y = alphaRect.top; y < alphaRect.bottom; y += cell, row++) {
            int column = 0;
            for (float x = alphaRect.left; x < alphaRect.right; x += cell, column++) {
                // Alternating on the parity of row plus column yields the checker pattern.
                checkerPaint.setColor((row + column) % 2 == 0 ? Color.WHITE : Color.parseColor("#D0D0D0"));
                canvas.drawRect(x, y, x + cell, y + cell, checkerPaint);
            }
        }
        canvas.restore();
        int opaque = Color.HSVToColor(new float[]{hue, sat, val});
        // Clearing the top byte gives a fully transparent copy of the current colour, so the bar
        // fades from transparent on the left to opaque on the right.
        alphaPaint.setShader(new LinearGradient(alphaRect.left, 0, alphaRect.right, 0,
                opaque & 0x00ffffff, opaque, Shader.TileMode.CLAMP));
        canvas.drawRect(alphaRect, alphaPaint);
        canvas.drawRect(alphaRect, borderPaint);
        // Alpha 191 puts the marker at three quarters of the bar's width.
        float x = alphaRect.left + alpha / 255f * alphaRect.width();
        trackerPaint.setColor(Color.WHITE);
        canvas.drawRect(x - 2 * density, alphaRect.top - 2 * density, x + 2 * density, alphaRect.bottom + 2 * density, trackerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A touch outside every region returns false, so the view does not get the rest of
                // that gesture; asking the parent not to intercept keeps a scrolling container
                // from taking over the drag.
                updateRects();
                tracking = regionAt(x, y);
                if (tracking == TRACK_NONE) {
                    return false;
                }
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                trackTo(x, y);
                return true;
            case MotionEvent.ACTION_MOVE:
                trackTo(x, y);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The release position is applied before tracking is cleared, so the last reported
                // colour matches where the finger lifted.
                trackTo(x, y);
                tracking = TRACK_NONE;
                return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Each region is grown by half the gap on every side, so touches just past an edge still hit;
     * at density 2 the grown square and hue bar meet in the middle of their 20 px gap, where the
     * earlier test wins.
     */
    private int regionAt(float x, float y) {
        float slop = spacing / 2;
        if (x >= svRect.left - slop && x <= svRect.right + slop && y >= svRect.top - slop && y <= svRect.bottom + slop) {
            return TRACK_SV;
        }
        if (x >= hueRect.left - slop && x <= hueRect.right + slop && y >= hueRect.top - slop && y <= hueRect.bottom + slop) {
            return TRACK_HUE;
        }
        if (showAlphaPanel && x >= alphaRect.left - slop && x <= alphaRect.right + slop
                && y >= alphaRect.top - slop && y <= alphaRect.bottom + slop) {
            return TRACK_ALPHA;
        }
        return TRACK_NONE;
    }

    /**
     * Positions outside the region clamp to its edge, so dragging above the square gives val 1 and
     * a touch at three quarters of the opacity bar gives round(0.75 * 255) = 191; with no region
     * tracked it returns before redrawing or notifying.
     */
    private void trackTo(float x, float y) {
        switch (tracking) {
            case TRACK_SV:
                sat = clamp((x - svRect.left) / svRect.width());
                val = 1f - clamp((y - svRect.top) / svRect.height());
                break;
            case TRACK_HUE:
                hue = clamp((y - hueRect.top) / hueRect.height()) * 360f;
                break;
            case TRACK_ALPHA:
                alpha = Math.round(clamp((x - alphaRect.left) / alphaRect.width()) * 255);
                break;
            default:
                return;
        }
        invalidate();
        if (listener != null) {
            listener.onColorChanged(currentColor());
        }
    }

    private static float clamp(float value) {
        return Math.max(0f, Math.min(1f, value));
    }

    /**
     * Called with the ARGB colour after every touch step, including the initial down and the
     * release; the setters do not call it.
     */
    public interface OnColorChangedListener {
        void onColorChanged(int newColor);
    }
}
