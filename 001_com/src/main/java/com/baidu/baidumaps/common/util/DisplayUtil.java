/*
 * Converts between dp or sp and pixels and reports screen size. The density, the scaled density
 * and the default Display are read once and then kept in static fields, so they come from
 * whichever Context is passed first and later Contexts are ignored for them. Each conversion adds
 * 0.5 before casting to int, so non-negative results round to the nearest whole pixel.
 */
package com.baidu.baidumaps.common.util;

import android.content.Context;
import android.view.Display;
import android.view.WindowManager;

public class DisplayUtil {
    
    /**
     * Zero means "not read yet"; getDensity fills it on first use and keeps it for the life of the
     * process.
     */
    private static float density = 0.0F;
    
    private static float scaledDensity = 0.0F;
    
    /**
     * Filled by getDisplay on its first call through the first Context's WindowManager, then
     * reused for every later call.
     */
    private static Display display;

    /**
     * 获取density像素
     *
     * @param context 上下文
     * @return density像素
     */
    public static float getDensity(Context context) {
        if (density == 0.0f) {
            density = context.getResources().getDisplayMetrics().density;
        }
        return density;
    }

    /**
     * 获取scaledDensity像素
     *
     * @param context 上下文
     * @return scaledDensity像素
     */
    public static float getScaledDensity(Context context) {
        if (scaledDensity == 0.0f) {
            scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        }
        return scaledDensity;
    }

    public static int dipToPx(int dip, Context context) {
        // Example: 10 dip at density 1.5 gives 15.0 + 0.5 = 15.5, cast to 15. A negative input
        // such as -10 gives -14.5, which truncates toward zero to -14.
        return (int) (dip * getDensity(context) + 0.5F);
    }
    
	public static int pxToDip(int px, Context context) {
		// The int px is divided by a float, so no integer division happens before rounding: 25 px
		// at density 1.5 gives 16.67 + 0.5, cast to 17.
		return (int) ((px / getDensity(context)) + 0.5f);
	}
	
	public static int pxToSp(float pxValue, Context context) {
		return (int) (pxValue / getScaledDensity(context) + 0.5f);
	}
	
    public static int spToPx(float spValue, Context context) {
        return (int) (spValue * getScaledDensity(context) + 0.5f);
    }
    
	public static int getMetricsWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getMetricsHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}
	
    public static Display getDisplay(Context context) {
        // The lookup runs only while the static field is still null.
        if (null == display) {
            display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                    .getDefaultDisplay();
        }
        
        return display;
    }

	public static int getDisplayHeight(Context context) {
		return getDisplay(context).getHeight();
	}
	
	public static int getDisplayWidth(Context context) {
		return getDisplay(context).getWidth();
	}

	/**
	 * 获取屏幕高度某比例尺寸
	 * 
	 * @param percent
	 *            为占屏幕高度的比例尺寸, 如0.5
	 */
	public static int percentOfHeight(float percent, Context context) {
		// The product is truncated, not rounded: height 800 with percent 0.333 gives 266.4, cast
		// to 266.
		return (int) (getDisplayHeight(context) * percent);
	}
	
	/**
	 * 获取屏幕宽度某比例尺寸
	 * 
	 * @param percent
	 *            为占屏幕宽度的比例尺寸, 如0.5
	 */
	public static int percentOfWidth(float percent, Context context) {
		return (int) (getDisplayWidth(context) * percent);
	}
}
