package com.baidu.baidumaps.common.image.loader;

import android.content.Context;

/** Hands out the one ImageLoader of the application. */
public class ImageLoaderFactory {
    private static ImageLoader loader;

    public static synchronized ImageLoader getLoader(Context context) {
        if (loader == null) {
            loader = new ImageLoader(context.getApplicationContext());
        }
        return loader;
    }
}
