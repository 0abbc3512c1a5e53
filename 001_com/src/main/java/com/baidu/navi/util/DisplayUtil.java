/*
 * Converts between dip and pixel values and reports screen and display sizes for a Context. The
 * density and the default Display are each looked up once and kept in static fields, so only the
 * Context given on the first call is used for them. The width and height getters read
 * DisplayMetrics fresh on every call.
 */
package com.baidu.navi.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

/**
 * Display ralated functions.
 */
public class DisplayUtil {

    /** val of density. */
    private static float density = 0.0f;
    private static Display display;

    public static float getDensity(Context context) {

        // Zero means not loaded yet; once set, the density is never read again, even if a
        // different Context is passed.
        if (density == 0.0f) {
            density = context.getResources().getDisplayMetrics().density;
        }

        return density;
    }

    /**
     * Resolution independent.
     * 
     * @return value of dip*density.
     */
    public static int dipToPx(Context context, int dip) {

        // Adding 0.5 before the int cast rounds to nearest for non-negative results: 3 dip at
        // density 1.5 gives 4.5 + 0.5 = 5 px.
        return (int) ((dip * getDensity(context)) + 0.5f);
    }

    /**
     * Resolution independent.
     * 
     * @return value of (px / density).
     */
    public static int pxToDip(Context context, int px) {

        // Same rounding in the other direction: 5 px at density 1.5 gives 3.33 + 0.5, which
        // truncates to 3 dip.
        return (int) ((px / getDensity(context)) + 0.5f);
    }

    /**
     * Get screen width.
     * 
     * @return value of screen width.
     */
    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    /**
     * Get screen height.
     * 
     * @return value of screen height.
     */
    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    @SuppressWarnings("deprecation")
    public static Display getDefaultDisplay2(Context context) {
        if (display == null) {
            display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        }

        return display;
    }

    public static int getDisplayHeight(Context context) {
        return getDefaultDisplay2(context).getHeight();
    }

    public static int getDisplayWidth(Context context) {
        return getDefaultDisplay2(context).getWidth();
    }

    public static int percentOfHeight(Context context, float percent) {
        return (int) (getDisplayHeight(context) * percent);
    }

    public static int percentOfWidth(Context context, float percent) {
        return (int) (getDisplayWidth(context) * percent);
    }
}
