package com.zenrevo.welcome.util2;

import android.widget.ImageView;

import com.zenrevo.welcome.util.CommonUtils;

import c.e.a.b.d_2;
import c.e.a.b.o.a;

public class ImageDisplayer {
    private ImageDisplayer() {
    }

    private static ImageDisplayer instance;

    public static ImageDisplayer getInstance() {
        if (instance == null) instance = new ImageDisplayer();
        return instance;
    }


    public void display(String url, ImageView imageView) {
        d_2.h().c(url, imageView, ImageOptions.displayOptions);
    }

    public void displayWithListener(String url, ImageView imageView, a listener) {
        d_2.h().d(url, imageView, ImageOptions.displayOptions, listener);
    }

    public void displayPath(String path, ImageView imageView) {
        String url = CommonUtils.isBlank(path) ? path : "file://" + path;
        display(url, imageView);
    }

    public void displayPathWithListener(String path, ImageView imageView, a listener) {
        String url = CommonUtils.isBlank(path) ? path : "file://" + path;
        displayWithListener(url, imageView, listener);
    }

}
