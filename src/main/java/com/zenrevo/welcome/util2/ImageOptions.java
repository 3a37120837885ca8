package com.zenrevo.welcome.util2;

import android.graphics.Bitmap;

import com.zenrevo.welcome.R;

import c.e.a.b.c_2;
import c.e.a.b.j.d_2;

public class ImageOptions {
    public static c_2 displayOptions;
    static {
        c_2.b_2 builder = new c_2.b_2();
        builder.D(null);
        builder.C(R.drawable.default_cover);
        builder.B(null);
        builder.v(true);
        builder.w(true);
        builder.A(true);
        builder.z(d_2.EXACTLY);
        builder.y(false);
        builder.t(Bitmap.Config.RGB_565);
        displayOptions = builder.u();
    }
}
