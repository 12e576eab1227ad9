package com.example.yinleme.zhuanzhuandashi.utils.plicingpictureutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a collage: the pictures laid into the areas of a PuzzleLayout, each filling its area
 * (centre-cropped), with gaps between areas (piece padding), rounded corners (piece radian) and
 * the view's background showing in the gaps. A touch selects the piece under the finger, or
 * nothing, and reports it; the selected piece can be replaced, turned and flipped.
 */
public class PuzzleView extends View {
    private PuzzleLayout puzzleLayout;
    private final List<PuzzlePiece> pieces = new ArrayList<>();
    private PuzzlePiece handlingPiece;
    private float piecePadding;
    private float pieceRadian;
    private OnPieceSelectedListener onPieceSelectedListener;

    private final RectF bounds = new RectF();
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PuzzleView(Context context) {
        this(context, null);
    }

    public PuzzleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PuzzleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        selectedPaint.setStyle(Paint.Style.STROKE);
        selectedPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        selectedPaint.setColor(Color.parseColor("#FF305C"));
    }

    /** A new template; the pieces of the old one are dropped. */
    public void setPuzzleLayout(PuzzleLayout puzzleLayout) {
        this.puzzleLayout = puzzleLayout;
        pieces.clear();
        handlingPiece = null;
        invalidate();
    }

    /**
     * One piece per bitmap, in order, in the areas of the current template. The list holds all
     * pictures, so it replaces the pieces there were; bitmaps beyond the area count are left out.
     */
    public void addPieces(List<Bitmap> bitmaps) {
        pieces.clear();
        handlingPiece = null;
        int count = Math.min(bitmaps.size(), puzzleLayout.getAreaCount());
        for (int i = 0; i < count; i++) {
            pieces.add(new PuzzlePiece(bitmaps.get(i)));
        }
        invalidate();
    }

    public void setOnPieceSelectedListener(OnPieceSelectedListener onPieceSelectedListener) {
        this.onPieceSelectedListener = onPieceSelectedListener;
    }

    /** Drops the selection (and its frame). */
    public void clearHandling() {
        handlingPiece = null;
        invalidate();
    }

    /** Puts another picture into the selected piece, unrotated and unflipped. */
    public void replace(Bitmap bitmap) {
        if (handlingPiece == null) {
            return;
        }
        handlingPiece.setBitmap(bitmap);
        invalidate();
    }

    /** Turns the selected piece by degrees (clockwise) about the centre of its area. */
    public void rotate(float degrees) {
        if (handlingPiece == null) {
            return;
        }
        handlingPiece.rotate(degrees);
        invalidate();
    }

    /** Mirrors the selected piece left to right. */
    public void flipHorizontally() {
        if (handlingPiece == null) {
            return;
        }
        handlingPiece.flip(-1, 1);
        invalidate();
    }

    /** Mirrors the selected piece top to bottom. */
    public void flipVertically() {
        if (handlingPiece == null) {
            return;
        }
        handlingPiece.flip(1, -1);
        invalidate();
    }

    /** Removes all pieces and the selection; the template stays. */
    public void reset() {
        pieces.clear();
        handlingPiece = null;
        invalidate();
    }

    /** The gap around each area, in px. */
    public void setPiecePadding(float padding) {
        piecePadding = padding;
        invalidate();
    }

    /** The corner radius of each area, in px. */
    public void setPieceRadian(float radian) {
        pieceRadian = radian;
        invalidate();
    }

    private float[] areaOf(int index) {
        bounds.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        return puzzleLayout.getArea(index, bounds, piecePadding);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (puzzleLayout == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        for (int i = 0; i < pieces.size(); i++) {
            PuzzlePiece piece = pieces.get(i);
            float[] area = areaOf(i);
            Path path = PuzzleLayout.buildPath(area, pieceRadian);
            canvas.save();
            canvas.clipPath(path);
            canvas.drawBitmap(piece.getBitmap(), piece.getDrawMatrix(PuzzleLayout.bounds(area)), bitmapPaint);
            canvas.restore();
            if (piece == handlingPiece) {
                canvas.drawPath(path, selectedPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            int index = -1;
            if (puzzleLayout != null) {
                for (int i = 0; i < pieces.size(); i++) {
                    if (PuzzleLayout.contains(areaOf(i), event.getX(), event.getY())) {
                        index = i;
                        break;
                    }
                }
            }
            handlingPiece = index == -1 ? null : pieces.get(index);
            invalidate();
            if (onPieceSelectedListener != null) {
                onPieceSelectedListener.onPieceSelected(handlingPiece, index);
            }
            return true;
        }
        return true;
    }

    public interface OnPieceSelectedListener {
        void onPieceSelected(PuzzlePiece piece, int index);
    }
}
