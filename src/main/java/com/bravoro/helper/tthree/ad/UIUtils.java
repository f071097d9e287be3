/*
 * Reads the screen size from the display metrics of the given context, in pixels or in dp.
 */
package com.bravoro.helper.tthree.ad;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸换算，供广告位尺寸使用。
 */
public class UIUtils {

    public static int getScreenWidthInPx(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static float getScreenWidthDp(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // dp is pixels divided by density: 1080 px at density 3.0 gives 360 dp.
        return dm.widthPixels / dm.density;
    }

    public static float px2dip(Context context, float px) {
        return px / context.getResources().getDisplayMetrics().density;
    }
}
