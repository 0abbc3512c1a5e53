/*
 * Immutable per-request options that ImageLoader reads from package-private fields; a Builder
 * starts with both caches off and no loading image, and each builder call switches one on.
 */
package com.baidu.baidumaps.common.image.loader;

/** How ImageLoader shows one image: memory / disk caching and the picture shown while loading. */
public class DisplayOptions {
    final boolean cacheInMemory;
    final boolean cacheOnDisk;
    /**
     * A drawable resource id; 0, the builder default, makes ImageLoader leave the view's current
     * picture while loading.
     */
    final int imageOnLoading;

    private DisplayOptions(Builder builder) {
        cacheInMemory = builder.cacheInMemory;
        cacheOnDisk = builder.cacheOnDisk;
        imageOnLoading = builder.imageOnLoading;
    }

    public static class Builder {
        private boolean cacheInMemory;
        private boolean cacheOnDisk;
        private int imageOnLoading;

        public Builder cacheInMemory() {
            cacheInMemory = true;
            return this;
        }

        public Builder cacheOnDisk() {
            cacheOnDisk = true;
            return this;
        }

        public Builder showImageOnLoading(int resId) {
            imageOnLoading = resId;
            return this;
        }

        public DisplayOptions build() {
            return new DisplayOptions(this);
        }
    }
}
