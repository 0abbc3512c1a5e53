/*
 * Maps a cache key to the file name used on disk.
 */
package com.baidu.baidumaps.common.image.cache.disk.naming;

public interface FileNameGenerator {

    String generate(String key);
}
