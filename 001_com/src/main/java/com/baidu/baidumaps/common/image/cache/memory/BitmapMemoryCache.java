/*
 * Bitmap memory cache that keeps bitmaps through weak references and tracks their byte sizes in a
 * list. When the running total would pass the limit, it evicts from the head of the list. Entries
 * are appended on put and never moved on get, so eviction follows insertion order. The limit is
 * capped at 0x1000000 bytes, that is 16 MiB.
 */
package com.baidu.baidumaps.common.image.cache.memory;

import android.graphics.Bitmap;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class BitmapMemoryCache<K, V> extends BaseMemoryCache<K, Bitmap> {

    private static final int MIN_CAPACITY = 16;
    private static final int MAX_CAPACITY = 0x1000000;

    private final int sizeLimit;

    private int currentSize = 0;
    private final List<LruEntry> entries = Collections.synchronizedList(new LinkedList<LruEntry>());

    public BitmapMemoryCache(int sizeLimit) {
        if (sizeLimit > MAX_CAPACITY) {
            this.sizeLimit = MAX_CAPACITY;
        } else {
            this.sizeLimit = sizeLimit;
        }
    }

    @Override
    public boolean put(K key, Bitmap value) {
        boolean putSuccessfully = false;

        // Removing first keeps a replaced key from being counted twice.
        remove(key);

        int valueSize = sizeOf(value);
        int sizeLimit = getSizeLimit();
        // A bitmap at or above the limit is still stored in the map, but it is not counted and put
        // returns false. Example with limit 100 holding A(50) then B(30): putting a 40-byte bitmap
        // evicts A, leaving 30+40 = 70.
        if (valueSize < sizeLimit) {
            while (currentSize + valueSize > sizeLimit) {
                LruEntry removedValue = removeOldestEntry();
                super.remove(removedValue.key);
                currentSize -= removedValue.size;
            }

            LruEntry cache = new LruEntry();
            cache.key = key;
            cache.size = valueSize;
            entries.add(cache);
            currentSize += valueSize;
            putSuccessfully = true;
        }

        super.put(key, value);
        return putSuccessfully;
    }

    @Override
    public void remove(K key) {
        Bitmap bmp = super.get(key);
        if (null != bmp || null != key) {
            try {
                for (LruEntry entry : entries) {
                    if (entry.key.equals(key)) {
                        // Breaking right after the removal stops the iteration over a list that
                        // has just been modified.
                        entries.remove(entry);
                        currentSize -= entry.size;
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        super.remove(key);
    }

    @Override
    public void clear() {
        entries.clear();
        currentSize = 0;
        super.clear();
    }

    protected LruEntry removeOldestEntry() {
        return entries.remove(0);
    }

    protected int getSizeLimit() {
        return sizeLimit;
    }

    protected int sizeOf(Bitmap value) {
        // Bytes per row times rows: a 100x50 bitmap with 4-byte pixels counts 400*50 = 20000.
        return value.getRowBytes() * value.getHeight();
    }

    @Override
    protected Reference<Bitmap> createReference(Bitmap value) {
        return new WeakReference<Bitmap>(value);
    }

    class LruEntry {
        public K key;
        public int size;
    }
}
