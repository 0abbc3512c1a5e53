/*
 * Disk cache contract: look up a file by key, store a file, clear all.
 */
package com.baidu.baidumaps.common.image.cache.disk;

import java.io.File;

public interface DiskCache {

    File getFile(String cacheKey);

    void put(String cacheKey, File cacheFile);

    void clear();
}
