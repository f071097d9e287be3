/*
 * Reads the Android release name and the current display metrics; width and height are in pixels
 * and follow the current orientation, and density is the scale from dp to pixels.
 */
package com.bravoro.helper.tthree.util;

import android.content.Context;
import android.os.Build;

public class DeviceInfoUtils {

    public static String getDeviceAndroidVersion() {
        return "Android " + Build.VERSION.RELEASE;
    }

    public static int getDeviceWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getDeviceHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }
}
