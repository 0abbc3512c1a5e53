package com.baidu.mapframework.util.cache;

/**
 * A keyed cache with a size limit.
 */
public interface Cache<K, V> {
    V put(K key, V data);

    V get(K key);

    int getMaxSize();

    V remove(K key);

    boolean containsKey(Object key);
}
