/*
 * Converts dp to pixels by the screen density and rounds to nearest: 10 dp at density 2.75 gives
 * (int)(27.5 + 0.5) = 28 px.
 */
package com.alvavia.stocktool.util;

import com.alvavia.stocktool.application.AppApplication;

public class DensityUtils {
    //根据手机的分辨率从dp的单位转成为px
    public static int dpToPx(float dpValue) {
        final float scale = AppApplication.appContext.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
