package com.seldevan.common.util;

import java.util.HashMap;
import java.util.Map;

/**
 * long keys to objects; get gives null for a key never put.
 */
public final class MapLongToObj<T> {
    private final Map<Long, T> map = new HashMap<Long, T>();

    public T get(long key) {
        return map.get(key);
    }

    public void put(long key, T value) {
        map.put(key, value);
    }
}
