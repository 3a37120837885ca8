/*
 * Reports display dimensions in pixels and the current orientation; metrics are fetched on each
 * call rather than cached, so results follow the current display state.
 */
package com.zenrevo.welcome.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public class ScreenUtil {

    /**
     * 获取屏幕高度
     * @param context Activity/fragment任意上下文
     * @return 屏幕高度, 单位px
     */
    public static int getScreenHeight(Context context) {
        // The context must supply a WindowManager, and the size comes from the default display's
        // DisplayMetrics.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;

    }

    /**
     * 获取屏幕宽度
     * @param context Activity/Fragment任意上下文
     * @return	宽度, 单位px
     */
    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    /**
     * 获得Activity宽度
     * @param activity
     * @return
     */
    public static int getActivityWidth(Activity activity) {
        // Uses the activity's own WindowManager and Display.getSize, returning the x extent in
        // pixels.
        WindowManager wm = activity.getWindowManager();
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.x;
    }

    /**
     * 判断是否为横向
     */
    public static boolean isLandscape(Activity activity) {
        // True only for ORIENTATION_LANDSCAPE; portrait and undefined both give false.
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
