package com.example.yinleme.zhuanzhuandashi.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public class BitMapUtils {

    /**
     * Scales the bitmap to exactly newWidth x newHeight (the aspect ratio follows the arguments).
     */
    public static Bitmap imageScale(Bitmap bitmap, int newWidth, int newHeight) {
        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
    }

    /**
     * A copy of src with mark drawn on it, its top-left corner at (left, top).
     */
    public static Bitmap createWaterMaskBitmap(Bitmap src, Bitmap mark, int left, int top) {
        Bitmap result = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(src, 0, 0, null);
        canvas.drawBitmap(mark, left, top, null);
        return result;
    }
}
