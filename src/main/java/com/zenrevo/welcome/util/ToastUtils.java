/*
 * Every overload ends in showToast(CharSequence), which posts to the main looper so code on any
 * thread can show a short, centered toast using the Context from GatewayCommander.
 */
package com.zenrevo.welcome.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtils {
    /**
     * Bound to the main looper when the class loads.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void showToast(int resId) {
        Context ctx = GatewayCommander.getInstance().getContext();
        // The resource text is resolved on the calling thread before posting.
        CharSequence text = ctx.getResources().getText(resId);
        showToast(text);
    }

    public static void show(int resId) {
        showToast(resId);
    }

    public static void showToastRes(int resId) {
        showToast(resId);
    }

    public static void show(CharSequence text) {
        showToast(text);
    }

    public static void showText(CharSequence text) {
        showToast(text);
    }

    public static void showTextToast(CharSequence text) {
        showToast(text);
    }

    public static void showToast(final CharSequence text) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The Context is fetched when the runnable runs, not when it is posted.
                Context ctx = GatewayCommander.getInstance().getContext();
                Toast toast = Toast.makeText(ctx, text, Toast.LENGTH_SHORT);
                toast.setText(text);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }
}
