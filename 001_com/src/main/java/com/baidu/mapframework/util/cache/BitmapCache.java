/*
 * Wraps the support-library LruCache so bitmaps are measured in bytes: maxSize is a byte budget,
 * and least recently used entries are evicted once the summed rowBytes times height exceeds it.
 * Null keys or bitmaps are refused by put, which then returns null.
 */
package com.baidu.mapframework.util.cache;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/**
 * Bitmap LRU 类型缓存实现。
 *
 * @param <K>
 */
public class BitmapCache<K> implements Cache<K, Bitmap> {

    private LruCache<K, Bitmap> cache;
    private int maxSize;

    public BitmapCache(int maxSize) {
        // Zero or negative budgets are rejected before the cache exists.
        if (maxSize <= 0) {
            throw new IllegalArgumentException("maxSize must be greater than 0!");
        }
        this.maxSize = maxSize;
        this.cache = new LruBitmapCache<K>(maxSize);
    }

    @Override
    public Bitmap put(K key, Bitmap data) {
        // LruCache throws on a null key or value, so these are turned away here; the null return
        // looks the same as having no previous entry.
        if (key == null || data == null) {
            return null;
        }
        return cache.put(key, data);
    }

    @Override
    public Bitmap get(K key) {
        return cache.get(key);
    }

    @Override
    public int getMaxSize() {
        return maxSize;
    }

    @Override
    public Bitmap remove(K key) {
        return cache.remove(key);
    }

    @Override
    @SuppressWarnings("unchecked")
    public synchronized boolean containsKey(Object key) {
        // LruCache.get marks the entry as most recently used, so this check also changes eviction
        // order.
        return cache.get((K) key) == null ? false : true;
    }

    /**
     * 内部使用 Bitmap LRU 类。
     *
     * @param <K>
     */
    private static class LruBitmapCache<K> extends LruCache<K, Bitmap> {

        protected int byteSize(K key, Bitmap data) {
            // A 100 by 50 ARGB_8888 bitmap has 400 row bytes, giving 400 * 50 = 20000 bytes.
            return data.getRowBytes() * data.getHeight();
        }

        public LruBitmapCache(int maxSize) {
            super(maxSize);
        }

        @Override
        protected int sizeOf(K key, Bitmap value) {
            // LruCache sums this per entry to decide when to evict.
            return byteSize(key, value);
        }
    }
}
