package com.example.yinleme.zhuanzhuandashi.utils;

import android.content.Context;
import android.widget.ImageView;

import com.blankj.utilcode.util.ConvertUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

/**
 * Picture loading into ImageViews through Glide (files, URLs, drawable ids; GIFs animate).
 */
public class ImageLoadUtils {

    public static void loadImage(String path, ImageView imageView, int placeholder) {
        RequestOptions options = new RequestOptions()
                .placeholder(placeholder)
                .error(placeholder);
        Glide.with(imageView).load(path).apply(options).into(imageView);
    }

    /** Loads with the given screen's Glide lifecycle; a GIF file plays. */
    public static void loadImage2(String path, ImageView imageView, Context context) {
        Glide.with(context).load(path).into(imageView);
    }

    /** Centre-cropped with rounded corners of radius dp. */
    public static void loadRoundedCornersImage(Object path, ImageView imageView, int placeholder, int radius) {
        RequestOptions options = new RequestOptions()
                .transforms(new CenterCrop(), new RoundedCorners(ConvertUtils.dp2px(radius)))
                .placeholder(placeholder)
                .error(placeholder);
        Glide.with(imageView).load(path).apply(options).into(imageView);
    }

    /** Cropped to a circle (avatars). */
    public static void loadCircleCropImage(Object path, ImageView imageView, int placeholder) {
        RequestOptions options = new RequestOptions()
                .circleCrop()
                .placeholder(placeholder)
                .error(placeholder);
        Glide.with(imageView).load(path).apply(options).into(imageView);
    }
}
