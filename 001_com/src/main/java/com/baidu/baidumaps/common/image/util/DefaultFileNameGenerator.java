package com.baidu.baidumaps.common.image.util;

import com.baidu.baidumaps.common.image.cache.disk.naming.FileNameGenerator;

/**
 * The file name generator the caches use when none is given: the key's hash code.
 */
public final class DefaultFileNameGenerator {

    public static FileNameGenerator createFileNameGenerator() {
        return new FileNameGenerator() {
            @Override
            public String generate(String key) {
                return String.valueOf(key.hashCode());
            }
        };
    }
}
