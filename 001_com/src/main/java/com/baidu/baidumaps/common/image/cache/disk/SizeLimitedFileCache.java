/*
 * Disk cache that caps the total byte size of files in its directory and evicts the least recently
 * used file to make room. At construction it scans the directory to seed the running size and each
 * file's last-modified time. put and getFile then stamp the file with the current time, and put
 * deletes the files with the oldest stamps until the new file fits. Sizes are read from the files
 * on disk, so put must be called after the file has been written.
 */
package com.baidu.baidumaps.common.image.cache.disk;

import com.baidu.baidumaps.common.image.cache.disk.naming.FileNameGenerator;
import com.baidu.baidumaps.common.image.util.DefaultFileNameGenerator;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class SizeLimitedFileCache extends FileCache {

    private static final int MIN_SIZE_LIMIT = 8;
    private static final int DEFAULT_SIZE_LIMIT = 8 * 1024 * 1024;

    private int sizeLimit;
    private int currentSize = 0;
    private final Map<File, Long> lastModifiedTimes = Collections.synchronizedMap(new HashMap<File, Long>());

    public SizeLimitedFileCache(File cacheDir, FileNameGenerator fileNameGenerator, int sizeLimit) {
        super(cacheDir, fileNameGenerator);
        // Limits below 8 bytes are raised to 8, so a limit of 3 becomes 8.
        this.sizeLimit = (sizeLimit < MIN_SIZE_LIMIT) ? MIN_SIZE_LIMIT : sizeLimit;
        calculateCurrentSize();
    }

    public SizeLimitedFileCache(File cacheDir, int sizeLimit) {
        this(cacheDir, DefaultFileNameGenerator.createFileNameGenerator(), sizeLimit);
    }

    public SizeLimitedFileCache(File cacheDir) {
        this(cacheDir, DefaultFileNameGenerator.createFileNameGenerator(), DEFAULT_SIZE_LIMIT);
    }

    private void calculateCurrentSize() {
        int size = 0;
        File[] cachedFiles = getCacheDir().listFiles();
        if (cachedFiles != null) {
            for (File cachedFile : cachedFiles) {
                size += fileSize(cachedFile);
                lastModifiedTimes.put(cachedFile, cachedFile.lastModified());
            }
        }
        currentSize = size;
    }

    @Override
    public void put(String cacheKey, File file) {
        int valueSize = fileSize(file);
        // Example with limit 100 and 90 bytes in use: a 30-byte file evicts a 25-byte oldest file,
        // bringing usage to 65. Since 65+30 fits, usage ends at 95. If nothing can be freed, the
        // loop stops and the file is counted even though the limit is passed.
        while (currentSize + valueSize > sizeLimit) {
            int freedSize = evictOldest();
            if (freedSize == 0) {
                break;
            }
            currentSize -= freedSize;
        }

        currentSize += valueSize;
        Long currentTime = System.currentTimeMillis();
        file.setLastModified(currentTime);
        lastModifiedTimes.put(file, currentTime);
    }

    @Override
    public File getFile(String cacheKey) {
        File file = super.getFile(cacheKey);

        // Reading a file refreshes its stamp, which makes eviction least-recently-used rather than
        // oldest-written.
        Long currentTime = System.currentTimeMillis();
        file.setLastModified(currentTime);
        lastModifiedTimes.put(file, currentTime);

        return file;
    }

    @Override
    public void clear() {
        lastModifiedTimes.clear();
        currentSize = 0;
        super.clear();
    }

    private int evictOldest() {
        int size;
        if (lastModifiedTimes.isEmpty()) {
            size = 0;
        } else {
            File mostLongUsedFile = null;
            Long oldestUsage = null;
            Set<Map.Entry<File, Long>> entries = lastModifiedTimes.entrySet();
            // Iterating the entry view of a synchronized map must hold the map's lock; the scan
            // keeps the entry with the smallest stamp.
            synchronized (lastModifiedTimes) {
                for (Map.Entry<File, Long> entry : entries) {
                    if (mostLongUsedFile == null) {
                        mostLongUsedFile = entry.getKey();
                        oldestUsage = entry.getValue();
                    } else {
                        Long lastValueUsage = entry.getValue();
                        if (lastValueUsage < oldestUsage) {
                            oldestUsage = lastValueUsage;
                            mostLongUsedFile = entry.getKey();
                        }
                    }
                }
            }

            // Size is read before deleting, since a deleted file reports length 0. A failed delete
            // reports 0 freed, which makes put stop evicting, yet the file is still dropped from
            // tracking.
            size = fileSize(mostLongUsedFile);
            if (mostLongUsedFile != null) {
                if (!mostLongUsedFile.delete()) {
                    size = 0;
                }
                lastModifiedTimes.remove(mostLongUsedFile);
            }
        }

        return size;
    }

    protected int fileSize(File file) {
        return file != null ? (int) file.length() : 0;
    }
}
