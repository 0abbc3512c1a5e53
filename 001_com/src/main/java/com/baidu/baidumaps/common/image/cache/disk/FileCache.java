/*
 * Base disk cache that turns each key into a file inside one directory through a
 * FileNameGenerator, using the default generator unless one is given. Subclasses supply put and
 * reach the directory through getCacheDir.
 */
package com.baidu.baidumaps.common.image.cache.disk;

import com.baidu.baidumaps.common.image.cache.disk.naming.FileNameGenerator;
import com.baidu.baidumaps.common.image.util.DefaultFileNameGenerator;

import java.io.File;

public abstract class FileCache implements DiskCache {

    private File cacheDir;
    private FileNameGenerator fileNameGenerator;

    public FileCache(File cacheDir) {
        this(cacheDir, DefaultFileNameGenerator.createFileNameGenerator());
    }

    public FileCache(File cacheDir, FileNameGenerator fileNameGenerator) {
        this.cacheDir = cacheDir;
        this.fileNameGenerator = fileNameGenerator;
    }

    @Override
    public File getFile(String cacheKey) {
        // Returns the path the key maps to, whether or not a file exists there yet.
        String fileName = fileNameGenerator.generate(cacheKey);
        return new File(cacheDir, fileName);
    }

    @Override
    public void clear() {
        // listFiles is null when the directory is missing. File.delete does not recurse, so
        // non-empty subfolders remain.
        File[] files = cacheDir.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }

    protected File getCacheDir() {
        return cacheDir;
    }
}
