/*
 * Converts dp values to pixels using the display density; dpToPx and dp are aliases that delegate
 * to dp2px.
 */
package com.zenrevo.welcome.util2;

import android.content.Context;

/**
 * dp 转 px
 */
public class DensityUtil {

    /**
     * 根据手机的分辨率从dp的单位转成为px, 四舍五入
     */
    public static int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel. For example, 10 dp at density
        // 2.75 gives 27.5 + 0.5 = 28.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int dpToPx(Context context, float dpValue) {
        return dp2px(context, dpValue);
    }

    public static int dp(Context context, float dpValue) {
        return dp2px(context, dpValue);
    }
}
