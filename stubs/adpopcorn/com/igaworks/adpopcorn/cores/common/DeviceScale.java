package com.igaworks.adpopcorn.cores.common;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * Stand-in for the ad SDK: scale factors from design units to pixels, read from the real
 * DisplayMetrics. Phone layouts are drawn for a 720 x 1280 portrait screen (the callers' widths
 * add up to 720), tablet layouts for 1200 x 1920; text sizes follow the height scale.
 */
public class DeviceScale {
    private static DisplayMetrics metrics() {
        return Resources.getSystem().getDisplayMetrics();
    }

    private static int shortSide() {
        return Math.min(metrics().widthPixels, metrics().heightPixels);
    }

    private static int longSide() {
        return Math.max(metrics().widthPixels, metrics().heightPixels);
    }

    public static double getWidthScale() {
        return shortSide() / 720.0;
    }

    public static double getHeightScale() {
        return longSide() / 1280.0;
    }

    public static double getTabletWidthScale() {
        return shortSide() / 1200.0;
    }

    public static double getTabletHeightScale() {
        return longSide() / 1920.0;
    }

    public static double getDensity() {
        return metrics().density;
    }

    public static double getTextScale() {
        return getHeightScale();
    }

    public static float toPixels(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static float dpToPx(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
