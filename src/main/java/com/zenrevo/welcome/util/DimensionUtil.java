/*
 * Converts dp to pixels using the gateway context's density, rounding to the nearest pixel: 3 dp
 * at density 1.5 gives 5.
 */
package com.zenrevo.welcome.util;

public class DimensionUtil {
    /**
     * 根据手机的分辨率从dp的单位转成为px
     */
    public static int dpToPx(int dpValue) {
        final float scale = GatewayCommander.getInstance().getGatewayContext().getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

}
