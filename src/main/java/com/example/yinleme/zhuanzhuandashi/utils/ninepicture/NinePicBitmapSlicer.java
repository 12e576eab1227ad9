package com.example.yinleme.zhuanzhuandashi.utils.ninepicture;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * Cuts a square picture into a 3 x 3 grid: nine equal tiles in row order (left to right, top to
 * bottom). A picture that is not square is cut from its centred square.
 */
public class NinePicBitmapSlicer extends BitmapSlicer {
    private static final int GRID = 3;

    @Override
    public int getAspectX() {
        return 1;
    }

    @Override
    public int getAspectY() {
        return 1;
    }

    /** The side of the largest square in the source, a multiple of three. */
    @Override
    public int calculateOutputX(int srcWidth, int srcHeight) {
        return Math.min(srcWidth, srcHeight) / GRID * GRID;
    }

    @Override
    public int calculateOutputY(int srcWidth, int srcHeight) {
        return calculateOutputX(srcWidth, srcHeight);
    }

    @Override
    protected List<Bitmap> cut(Bitmap src) {
        int tile = Math.min(src.getWidth(), src.getHeight()) / GRID;
        if (tile <= 0) {
            return null;
        }
        int left = (src.getWidth() - tile * GRID) / 2;
        int top = (src.getHeight() - tile * GRID) / 2;
        List<Bitmap> tiles = new ArrayList<>(GRID * GRID);
        for (int row = 0; row < GRID; row++) {
            for (int column = 0; column < GRID; column++) {
                tiles.add(Bitmap.createBitmap(src, left + column * tile, top + row * tile, tile, tile));
            }
        }
        return tiles;
    }
}
