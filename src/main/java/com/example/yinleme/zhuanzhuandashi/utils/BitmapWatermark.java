package com.example.yinleme.zhuanzhuandashi.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

public class BitmapWatermark {

    /**
     * A copy of src with the watermark in its bottom-right corner, paddingRight dp from the right
     * edge and paddingBottom dp from the bottom edge.
     */
    public static Bitmap createWaterMaskRightBottom(Context context, Bitmap src, Bitmap watermark,
                                                    int paddingRight, int paddingBottom) {
        float density = context.getResources().getDisplayMetrics().density;
        int left = src.getWidth() - watermark.getWidth() - Math.round(paddingRight * density);
        int top = src.getHeight() - watermark.getHeight() - Math.round(paddingBottom * density);
        Bitmap result = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(src, 0, 0, null);
        canvas.drawBitmap(watermark, left, top, null);
        return result;
    }

    /**
     * The bitmap scaled to exactly width x height.
     */
    public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
