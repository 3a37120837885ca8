/*
 * Builds, once in a static initializer, the display options that ImageDisplayer uses for every
 * load. Images are cached in memory and on disk, a default cover shows on failure, and no
 * placeholder shows while loading or for an empty URI.
 */
package com.zenrevo.welcome.util2;

import android.graphics.Bitmap;

import com.zenrevo.welcome.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class ImageOptions {
    public static DisplayImageOptions displayOptions;
    static {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.showImageOnLoading(null);
        builder.showImageOnFail(R.drawable.default_cover);
        builder.showImageForEmptyUri(null);
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        // Clears the view before each load, so a recycled ImageView does not briefly show its
        // previous image.
        builder.resetViewBeforeLoading(true);
        builder.imageScaleType(ImageScaleType.EXACTLY);
        builder.considerExifParams(false);
        // RGB_565 uses two bytes per pixel, half of ARGB_8888, and keeps no alpha.
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        displayOptions = builder.build();
    }
}
