package com.baidu.baidumaps.common.image.loader;

import android.graphics.Bitmap;

/** Told when ImageLoader has finished; the bitmap is null when the image could not be loaded. */
public interface ImageLoadingListener {
    void onLoadingComplete(Bitmap loadedImage);
}
