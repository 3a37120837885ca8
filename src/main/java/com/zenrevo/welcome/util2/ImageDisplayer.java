/*
 * Shows images in ImageView widgets through the Universal Image Loader singleton, always using the
 * shared ImageOptions.displayOptions; the path variants turn local file paths into file URIs
 * before delegating to the URL variants.
 */
package com.zenrevo.welcome.util2;

import android.widget.ImageView;

import com.zenrevo.welcome.util.CommonUtils;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class ImageDisplayer {
    private ImageDisplayer() {
    }

    private static ImageDisplayer instance;

    /**
     * Creates the single instance lazily on the first call and returns it afterwards.
     */
    public static ImageDisplayer getInstance() {
        if (instance == null) instance = new ImageDisplayer();
        return instance;
    }


    public void display(String url, ImageView imageView) {
        ImageLoader.getInstance().displayImage(url, imageView, ImageOptions.displayOptions);
    }

    public void displayWithListener(String url, ImageView imageView, ImageLoadingListener listener) {
        ImageLoader.getInstance().displayImage(url, imageView, ImageOptions.displayOptions, listener);
    }

    public void displayPath(String path, ImageView imageView) {
        String url = CommonUtils.isBlank(path) ? path : "file://" + path;
        display(url, imageView);
    }

    public void displayPathWithListener(String path, ImageView imageView, ImageLoadingListener listener) {
        // Same conversion as displayPath, then forwards the listener.
        String url = CommonUtils.isBlank(path) ? path : "file://" + path;
        displayWithListener(url, imageView, listener);
    }

}
