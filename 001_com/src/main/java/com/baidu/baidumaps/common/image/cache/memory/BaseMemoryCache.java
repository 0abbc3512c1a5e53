/*
 * Memory cache that keeps values behind references made by the subclass, so the garbage collector
 * may clear a value while its key stays in the map. Each single map call is synchronized.
 */
package com.baidu.baidumaps.common.image.cache.memory;

import java.lang.ref.Reference;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public abstract class BaseMemoryCache<K, V> implements MemoryCache<K, V> {

    private final Map<K, Reference<V>> map = Collections.synchronizedMap(new HashMap<K, Reference<V>>());

    @Override
    public V get(K key) {
        V result = null;
        Reference<V> reference = map.get(key);
        if (reference != null) {
            // Null either when the key is absent or when the referent has been collected.
            result = reference.get();
        }
        return result;
    }

    @Override
    public boolean put(K key, V value) {
        map.put(key, createReference(value));
        return true;
    }

    @Override
    public void remove(K key) {
        map.remove(key);
    }

    @Override
    public Collection<K> keys() {
        return map.keySet();
    }

    @Override
    public void clear() {
        map.clear();
    }

    /** Creates {@linkplain Reference not strong} reference of value */
    protected abstract Reference<V> createReference(V value);
}
