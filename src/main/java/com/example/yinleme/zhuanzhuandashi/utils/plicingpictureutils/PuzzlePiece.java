package com.example.yinleme.zhuanzhuandashi.utils.plicingpictureutils;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;

/**
 * One picture of the collage: its bitmap and what the user did to it (rotations and flips, kept
 * as one matrix applied about the centre of its area).
 */
public class PuzzlePiece {
    private Bitmap bitmap;
    private final Matrix userMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final float[] values = new float[9];

    PuzzlePiece(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    Bitmap getBitmap() {
        return bitmap;
    }

    /** A new picture, unrotated and unflipped. */
    void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        userMatrix.reset();
    }

    void rotate(float degrees) {
        userMatrix.postRotate(degrees);
    }

    void flip(float sx, float sy) {
        userMatrix.postScale(sx, sy);
    }

    /**
     * The matrix that draws the bitmap over box: centred, turned and flipped as the user asked,
     * and scaled just enough to cover the whole box (the overflow is cut off by the area's clip).
     */
    Matrix getDrawMatrix(RectF box) {
        userMatrix.getValues(values);
        float a = Math.abs(values[Matrix.MSCALE_X]);
        float c = Math.abs(values[Matrix.MSKEW_Y]);
        float b = Math.abs(values[Matrix.MSKEW_X]);
        float d = Math.abs(values[Matrix.MSCALE_Y]);
        // The box turned back into the bitmap's frame has this size; the bitmap must cover it.
        float needWidth = box.width() * a + box.height() * c;
        float needHeight = box.width() * b + box.height() * d;
        float scale = Math.max(needWidth / bitmap.getWidth(), needHeight / bitmap.getHeight());
        drawMatrix.setTranslate(-bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f);
        drawMatrix.postScale(scale, scale);
        drawMatrix.postConcat(userMatrix);
        drawMatrix.postTranslate(box.centerX(), box.centerY());
        return drawMatrix;
    }
}
