package com.example.yinleme.zhuanzhuandashi.utils.plicingpictureutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestOptions;

/**
 * Picture loading for the collage, through Glide.
 */
public class GlideEngine {
    private static GlideEngine instance;

    private GlideEngine() {
    }

    public static synchronized GlideEngine getInstance() {
        if (instance == null) {
            instance = new GlideEngine();
        }
        return instance;
    }

    /**
     * The picture at uri, decoded at most width x height (keeping its aspect ratio, never
     * enlarged). Blocks until it is loaded, so it runs on a worker thread; throws when the
     * picture cannot be loaded.
     */
    public Bitmap getCacheBitmap(Context context, Uri uri, int width, int height) throws Exception {
        return Glide.with(context)
                .asBitmap()
                .load(uri)
                .apply(new RequestOptions().downsample(DownsampleStrategy.CENTER_INSIDE))
                .submit(width, height)
                .get();
    }
}
