/*
 * Keeps the display metrics of the context's resources and answers pixel sizes, density and dpi
 * from them; dp sizes are pixels divided by density.
 */
package com.baidu.platform.comapi.util.device;

import android.content.Context;
import android.util.DisplayMetrics;

/** 屏幕尺寸与密度 */
public class ScreenInfo implements DeviceInfoCollector.Item {
    /**
     * An empty metrics object until init replaces it, so every getter reads zeros before init
     * runs.
     */
    private DisplayMetrics metrics = new DisplayMetrics();

    @Override
    public void init(Context context) {
        metrics = context.getResources().getDisplayMetrics();
    }

    public int getScreenWidth() {
        return metrics.widthPixels;
    }

    public int getScreenHeight() {
        return metrics.heightPixels;
    }

    public float getDensity() {
        return metrics.density;
    }

    public int getScreenWidthDp() {
        // The cast truncates: 1080 px at density 2.75 is 392.7, which gives 392 dp.
        return (int) (metrics.widthPixels / metrics.density);
    }

    public int getScreenHeightDp() {
        return (int) (metrics.heightPixels / metrics.density);
    }

    public int getDpi() {
        return metrics.densityDpi;
    }

    public double getDensityDouble() {
        return metrics.density;
    }
}
