/*
 * Contract for a keyed memory cache with lookup, insert, removal, key listing and clearing.
 */
package com.baidu.baidumaps.common.image.cache.memory;

import java.util.Collection;

public interface MemoryCache<K, V> {

    V get(K key);

    boolean put(K key, V value);

    void remove(K key);

    Collection<K> keys();

    void clear();
}
